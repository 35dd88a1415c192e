package FenvoZa;

/** The handler of one operation, as OperationRouter makes it. */
public interface OperationHandler {
    void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request) throws HttpException;
}
