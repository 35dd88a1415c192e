package FenvoZa;

/** EnqueueExportJob: POST bulk/v1/{table path}/export/{Id}/enqueue.json; the job's status is the result. */
public class EnqueueExportJobOperation extends JsonResponseBuilder
{
    public EnqueueExportJobOperation(ConnectionSession request) throws HttpException
    {
        super(request);
        setUrl(BulkExportJob.openBulkTable(connection, getOption("Table"))
                .appendPath(new String[] { "export", getOption("Id"), "enqueue.json" }).toString());
        setMethod("POST");
    }
}
