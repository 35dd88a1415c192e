package FenvoZa;

/** The connection as the source of table metadata (MetadataUtil.getTableMetadata). */
public interface ConfigSource extends ConnectorContext {
}
