package FenvoZa;

/** The connection as the Marketo helpers see it: properties, shared settings and the log. */
public interface ConnectorContext extends ConnectionConfig {
    SettingsStore getSettings();

    SharedState getSharedState();

    boolean getBoolean(String name, boolean def);

    int getIntProperty(String name, int def);

    ConnectionLog getLog();

    ConnectorLogger getLogger();

    /** Runs queries on this connection: the result's columns (SelectOperation.describe). */
    default QueryExecutor getQueryExecutor() {
        // The lambda casts this, so only a MarketoContext connection can run queries through it.
        return q -> SelectOperation.describe((MarketoContext) this, q);
    }
}
