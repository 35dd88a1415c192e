package FenvoZa;

/** The connection as a source of settings such as UseBulkAPI. */
public interface ConnectionSettings extends ConnectorConfig {
}
