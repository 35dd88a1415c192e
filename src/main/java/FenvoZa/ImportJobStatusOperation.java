package FenvoZa;

/** GetImportJobStatus: GET the status of the import job Id of Table. */
public class ImportJobStatusOperation extends JsonResponseBuilder
{
    public ImportJobStatusOperation(ConnectionSession request) throws HttpException
    {
        super(request);
        setUrl(getPath(connection, getOption("Table"), getOption("Id"), "status"));
    }

    /**
     * The URL of an import job's status, failures or warnings: bulk/v1/leads/batch/{id}.json (/failures.json, ...) for
     * Leads, bulk/v1/{program/members|customobjects/name}/import/{id}/{leaf}.json for the others.
     */
    public static String getPath(ConnectorContext connection, String table, String id, String leaf) throws HttpException
    {
        RequestParams url = BulkExportJob.openBulkTable(connection, table);
        if (Settings.textEquals(Settings.normalizeName(table), "Leads"))
        {
            return url.appendPath(leaf.equals("status") ? new String[] { "batch", id + ".json" }
                    : new String[] { "batch", id, leaf + ".json" }).toString();
        }
        return url.appendPath(new String[] { "import", id, leaf + ".json" }).toString();
    }
}
