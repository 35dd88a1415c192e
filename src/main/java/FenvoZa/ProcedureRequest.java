package FenvoZa;

/** The request of a procedure (udf), as the bulk export job passes it on to the procedures it runs. */
public interface ProcedureRequest
{
    qse a();

    /** The session, which nested procedures run in. */
    default qse getContext()
    {
        return a();
    }
}
