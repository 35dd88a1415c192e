package FenvoZa;

/** GetImportJobWarnings: the warnings CSV of the import job Id of Table (each row with its reason). */
public class ImportJobWarningsOperation extends FileDownloadOperation
{
    public ImportJobWarningsOperation(ProcedureRequest request) throws HttpException
    {
        super(request, false);
    }

    @Override
    protected String getDownloadPath() throws HttpException
    {
        return ImportJobStatusOperation.getPath(config, getParameter("Table"), getParameter("Id"), "warnings");
    }
}
