package FenvoZa;

/** The connection as a source of table definitions (ConfigReader.loadColumns). */
public interface SchemaSource extends ConnectorContext {
}
