package FenvoZa;

/** The import job's twin of BulkExportJob.getJobStatus: runs GetImportJobStatus for the request's Table and Id. */
public class OfflineExportJob
{
    public static PropertyBag getJobStatus(ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        // The inputs pass through unchanged, so they must already carry Table and Id.
        return StoredProcedure.executeProcedure("GetImportJobStatus", request.getContext(), inputs);
    }
}
