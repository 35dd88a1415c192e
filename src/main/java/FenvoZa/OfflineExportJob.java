package FenvoZa;

/** The import job's twin of BulkExportJob.getJobStatus: runs GetImportJobStatus for the request's Table and Id. */
public class OfflineExportJob
{
    public static vse getJobStatus(ProcedureRequest request, vse inputs) throws HttpException
    {
        return StoredProcedure.executeProcedure("GetImportJobStatus", request.getContext(), inputs);
    }
}
