package FenvoZa;

/** The request of a procedure, as the bulk export job passes it on to the procedures it runs. */
public interface ProcedureRequest
{
    /** The connection. */
    MarketoContext getConnection();

    /** The session. */
    OperationContext getSession();

    /** The session, which nested procedures run in. */
    default OperationContext getContext()
    {
        // By default, nested procedures run in the request's own session.
        return getSession();
    }
}
