package FenvoZa;

/** The connection as the request layer sees it: its properties, looked up by name in any case. */
public interface ConnectionConfig extends ConnectorConfig {
   String getProperty(String name);

   void setProperty(String name, String value);
}
