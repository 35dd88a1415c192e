/*
 * Runs a bulk export as a fixed sequence of remote procedures: create a job to get its id, enqueue
 * it, poll its status, then either return that status or download the job file. doExecute drives
 * the sequence and passes one PropertyBag of inputs through every call, adding Table, then Id,
 * then DownloadSize. Each later step therefore sees the values the earlier steps added. The
 * operation name picks the create-job procedure and, by its suffix, the default table.
 * resolveTablePath and openBulkTable separately map a table name to a REST path under bulk/v1.
 */
package FenvoZa;

public class BulkExportJob extends StoredProcedure
{
    public static String FILTERS_AGGREGATE = "FiltersAggregate";

    public BulkExportJob(ProcedureRequest request) throws HttpException
    {
        super(request);
    }

    @Override
    protected void doExecute() throws HttpException
    {
        String type = selectJobType();

        PropertyBag inputs = new PropertyBag();
        // Strips the ten-character prefix, e.g. BulkExportLeads gives Leads; an operation name
        // shorter than the prefix throws StringIndexOutOfBoundsException.
        String table = operationName.substring("BulkExport".length());
        // An explicit Table parameter wins over the name-derived default.
        inputs.put("Table", Settings.valueOrDefault(getParameter("Table"), table));
        String id = getJobId(type, request, inputs);
        // Id must be in inputs before enqueueing, because the enqueue, poll and file procedures
        // all receive this same bag.
        inputs.put("Id", id);

        // now enqueue the job
        enqueueJob(request, inputs);

        // One row per page when the caller supports a cursor, otherwise pages of 5000.
        Settings.setPageSize(this, (supportsCursor ? 1 : 5000));

        // Throws unless the job reports Completed, so neither branch below runs for an unfinished
        // job.
        PropertyBag jobStatus = pollJobStatus(request, inputs);

        // if this is the select operation we will not call getJobFile - just return the job status; else
        // fetch the job file
        boolean isSelectOp = Settings.toBoolean(getParameter("IsSelectOp"), false);
        if (isSelectOp)
        {
            setOutputs(jobStatus);
        }
        else
        {
            // Passes the reported FileSize on as DownloadSize, or -1 when the status has none.
            inputs.put("DownloadSize", Settings.valueOrDefault(jobStatus.get("FileSize"), "-1"));
            PropertyBag result = getJobFile(request, inputs);
            result.put("Id", id);
            setOutputs(result);
        }
    }

    /**
     * Maps the operation name to the create-job procedure; any unlisted name, including an unknown
     * BulkExport suffix, falls back to CreateExportJob.
     */
    private String selectJobType()
    {
        if (Settings.textEquals(operationName, "BulkExportActivities"))
        {
            return "CreateActivitiesExportJob";
        }
        else if (Settings.textEquals(operationName, "BulkExportLeads"))
        {
            return "CreateLeadsExportJob";
        }
        else if (Settings.textEquals(operationName, "BulkExportProgramMembers"))
        {
            return "CreateProgramMembersExportJob";
        }
        else if (Settings.textEquals(operationName, "BulkExportCustomObjects"))
        {
            return "CreateCustomObjectsExportJob";
        }
        else
        {
            return "CreateExportJob";
        }
    }

    private static String getJobId(String type, ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        // first step is getting a job id
        String jobId = executeProcedure(type, request.getContext(), inputs).get("id");
        // A missing or empty id stops the run before anything is enqueued.
        if (Settings.isNullOrEmpty(jobId))
        {
            throw Messages.error("Could not retrieve job id from result set!");
        }
        return jobId;
    }

    private static void enqueueJob(ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        executeProcedure("EnqueueExportJob", request.getContext(), inputs);
    }

    public static PropertyBag getJobStatus(ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        return executeProcedure("GetExportJobStatus", request.getContext(), inputs);
    }

    private static PropertyBag pollJobStatus(ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        PropertyBag status = executeProcedure("PollExportJobStatus", request.getContext(), inputs);

        String statusValue = status.get("Status");
        // Any other status, including null, becomes an error whose detail carries the status
        // value.
        if (!Settings.textEquals(statusValue, "Completed"))
        {
            throw ExceptionUtils.toHttpException(Messages.builder("Invalid job status: {0}", new Object[]{statusValue})
                    .withDetail("prod.bulk.export.job.status", statusValue)
                    .build());
        }

        return status;
    }

    private static PropertyBag getJobFile(ProcedureRequest request, PropertyBag inputs) throws HttpException
    {
        return executeProcedure("GetExportJobFile", request.getContext(), inputs);
    }

    public static RequestParams openBulkTable(ConnectorContext connInfo, String table) throws HttpException
    {
        String [] subResources = resolveTablePath(connInfo, table);

        RestUrl client = ColumnSet.getRestClient(connInfo);
        // For example, Leads gives bulk/v1/Leads and ProgramMembers gives bulk/v1/program/members.
        return client.path(new String[]{"bulk", "v1"}).path(subResources);
    }

    public static String[] resolveTablePath(ConnectorContext connInfo, String table) throws HttpException
    {
        String finalName = Settings.normalizeName(table);

        // Known names are compared after normalization; every other name needs a table definition
        // to decide the path.
        if(Settings.contains(new String[]{"Activities", "Leads"}, finalName))
        {
            // resource name is straightforward
            return new String[]{finalName};
        }
        else if(Settings.textEquals("ProgramMembers", finalName))
        {
            // program members live under a nested path
            return new String[]{"program", "members"};
        }
        else
        {
            // custom object
            ObjectDescriptor tableDef = ConfigReader.getTable(connInfo, table, true);

            // Custom objects use the normalized internal name of the table rather than the name
            // passed in; a table that is neither a custom object nor an activity table is
            // rejected.
            if(FieldMetadata.isCustomObjectsTable(tableDef))
            {
                // the resource corresponds to the custom object's api name - find that and use it
                String api = FieldMetadata.getInternalName(tableDef, tableDef.getName());
                String customObject = Settings.normalizeName(api);
                return new String[]{"customobjects", customObject};
            }
            else if(FieldMetadata.isActivitiesTable(tableDef))
            {
                // activity type
                return new String[]{"activities"};
            }
            else
            {
                // we don't know what we're dealing with
                throw Messages.formatError("Bulk export not supported for the provided table [{0}].", table);
            }
        }
    }
}
