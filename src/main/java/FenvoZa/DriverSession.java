package FenvoZa;

/** The connection as a download sees it: its settings and its log (the connection, MarketoContext, is one). */
public interface DriverSession extends SessionProperties
{
    int getIntProperty(String name, int defaultValue);

    ConnectionLogger getLogger();
}
