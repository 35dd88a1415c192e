/*
 * Downloads a bulk export job's result file from the path built from the Table and Id parameters;
 * if a download fails while the job is not completed, it raises an error that carries the job
 * status.
 */
package FenvoZa;

public class ExportJobFileRetriever extends FileDownloadOperation {
    public ExportJobFileRetriever(ProcedureRequest job) throws HttpException {
        super(job, true);
    }

    @Override
    protected String getDownloadPath() throws HttpException {
        return BulkExportJob.openBulkTable(config, this.getParameter("Table"))
            .appendPath(new String[]{"export", this.getParameter("Id"), "file.json"}).toString();
    }

    // When the download fails, the job status is checked so that an unfinished job gets a clear error.
    @Override
    protected void download() throws HttpException {
        try {
            super.download();
        } catch (HttpException e) {
            logger.log(4, LogCategory.QUERY, "GetExportJobFile failed! Checking the status of the job to see if it is completed.");
            logger.logException(4, LogCategory.QUERY, e);

            String status = BulkExportJob.getJobStatus(jobConfig, null).get("Status");

            // A non-Completed status wraps the original error, with the status as a message
            // argument and as the property prod.bulk.export.job.status; a Completed job rethrows
            // the error unchanged.
            if (!Settings.equalsIgnoreCase(status, "Completed")) {
                throw ExceptionUtils.wrapWithDetails(e,
                    Messages.builder("Cannot retrieve export file if job status is not 'Completed'. "
                        + "Current status: '{0}'",
                        new Object[]{status}).withProperty("prod.bulk.export.job.status", status).build());
            }
            throw e;
        }
    }

}
