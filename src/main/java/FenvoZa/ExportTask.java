package FenvoZa;

/** A query whose rows a background export produces (BulkExportCommand): runExport fills the trace's job. */
public interface ExportTask
{
    void runExport(JobTrace trace) throws HttpException;

    String getChangeToken();
}
