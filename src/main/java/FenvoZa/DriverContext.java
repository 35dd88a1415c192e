package FenvoZa;

/** The connection as QueryFilterBuilder sees it: properties, the REST base URL and the log. */
public interface DriverContext extends ConnectorContext {
    @Override
    DriverLogger getLogger();
}
