package FenvoZa;

/** The connection as the bulk API checks see it. */
public interface BulkContext extends ConnectorConfig {
}
