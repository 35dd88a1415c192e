package FenvoZa;

/** The request of a write operation: its connection, its statement (through the query) and its session. */
public interface RequestContext extends ProcedureRequest {
    MarketoContext getConnection();

    DriverQuery getQuery();

    OperationContext getSession();

    /** The session of the statement, which collects its results. */
    default StatementContext getStatementContext() {
        // Only valid when the session is a StatementContext; otherwise this cast throws
        // ClassCastException.
        return (StatementContext) getSession();
    }
}
