package FenvoZa;

/** The request as the column loader sees it: the connection and the JSON record holder. */
public interface ConnectionProvider {
    ConnectionContext getConnection();

    JsonSerializer getJsonSerializer();
}
