package FenvoZa;

/** The request under the names StoredProcedure calls. */
public interface udf extends ProcedureRequest {
    /** The connection. */
    qwb b();

    /** The session. */
    OperationContext a();
}
