/*
 * Lets a filter handler run as an operation handler: run hands connection, callback and request to
 * initialize, casting the request to ExportJob.
 */
package FenvoZa;

/** The handler under the name BulkExportFilter implements. */
public interface FilterPlugin extends OperationHandler {
    void initialize(ExportContext connection, ExportOptions options, ExportJob job) throws HttpException;

    @Override
    default void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        initialize(connection, callback, (ExportJob) request);
    }
}
