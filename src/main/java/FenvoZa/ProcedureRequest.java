package FenvoZa;

/** The request of a procedure (udf), as the bulk export job passes it on to the procedures it runs. */
public interface ProcedureRequest
{
    OperationContext a();

    /** The session, which nested procedures run in. */
    default OperationContext getContext()
    {
        return a();
    }
}
