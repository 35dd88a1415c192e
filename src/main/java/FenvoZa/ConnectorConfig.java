package FenvoZa;

/** The connection's properties by name (any case). */
public interface ConnectorConfig {
    String getProperty(String name);
}
