package FenvoZa;

/** The connection that OperationRouter hands to the handlers. */
public interface ConnectionContext extends ConnectorContext, SqlConnection {
}
