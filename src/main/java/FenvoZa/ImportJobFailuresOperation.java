package FenvoZa;

/** GetImportJobFailures: the failures CSV of the import job Id of Table (each row with its reason). */
public class ImportJobFailuresOperation extends FileDownloadOperation
{
    public ImportJobFailuresOperation(ProcedureRequest request) throws HttpException
    {
        super(request, false);
    }

    @Override
    protected String getDownloadPath() throws HttpException
    {
        return ImportJobStatusOperation.getPath(config, getParameter("Table"), getParameter("Id"), "failures");
    }
}
