package FenvoZa;

public class BulkExportJob extends StoredProcedure
{
    public static String NAME = "FiltersAggregate";

    public BulkExportJob(ProcedureRequest request) throws HttpException
    {
        super(request);
    }

    @Override
    protected void doExecute() throws HttpException
    {
        String type = selectJobType();

        String id = getJobId(type, request);

        ParameterMap inputs = session.newParameters();
        inputs.put("Id", id);

        // now enqueue the job
        enqueueJob(request, inputs);

        Settings.setPageSize(this, (supportsCursor ? 1 : 5000));

        ParameterMap jobStatus = pollJobStatus(request, inputs);

        // if this is the select operation we will not call getJobFile - just return the job status; else
        // fetch the job file
        boolean isSelectOp = Settings.toBoolean(getParameter("IsSelectOp"), false);
        if (isSelectOp)
        {
            setOutputs(jobStatus);
        }
        else
        {
            inputs.put("DownloadSize", Settings.valueOrDefault(jobStatus.get("FileSize"), "-1"));
            ParameterMap result = getJobFile(request, inputs);
            result.put("Id", id);
            setOutputs(result);
        }
    }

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

    private static String getJobId(String type, ProcedureRequest request) throws HttpException
    {
        // first step is getting a job id
        String jobId = executeProcedure(type, request.getContext(), null).get("id");
        if (Settings.isNullOrEmpty(jobId))
        {
            throw Messages.error("Could not retrieve job id from result set!");
        }
        return jobId;
    }

    private static void enqueueJob(ProcedureRequest request, ParameterMap inputs) throws HttpException
    {
        executeProcedure("EnqueueExportJob", request.getContext(), inputs);
    }

    public static ParameterMap getJobStatus(ProcedureRequest request, ParameterMap inputs) throws HttpException
    {
        return executeProcedure("GetExportJobStatus", request.getContext(), inputs);
    }

    private static ParameterMap pollJobStatus(ProcedureRequest request, ParameterMap inputs) throws HttpException
    {
        ParameterMap status = executeProcedure("PollExportJobStatus", request.getContext(), inputs);

        String statusValue = status.get("Status");
        if (!Settings.textEquals(statusValue, "Completed"))
        {
            throw ExceptionUtils.toHttpException(Messages.builder("Invalid job status: {0}", new Object[]{statusValue})
                    .withDetail("prod.bulk.export.job.status", statusValue)
                    .build());
        }

        return status;
    }

    private static ParameterMap getJobFile(ProcedureRequest request, ParameterMap inputs) throws HttpException
    {
        return executeProcedure("GetExportJobFile", request.getContext(), inputs);
    }

    public static RestRequest openBulkTable(ConnectionInfo connInfo, String table) throws HttpException
    {
        String [] subResources = resolveTablePath(connInfo, table);

        RestClient client = ColumnSet.getRestClient(connInfo);
        RestRequest resource = client.path(new String[]{"bulk", "v1"}).path(subResources);
        return resource;
    }

    public static String[] resolveTablePath(ConnectionInfo connInfo, String table) throws HttpException
    {
        String finalName = Settings.normalizeName(table);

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

            if(FieldMetadata.isCustomObject(tableDef))
            {
                // the resource corresponds to the custom object's api name - find that and use it
                String api = FieldMetadata.getApiName(tableDef, tableDef.getKey());
                String customObject = Settings.normalizeName(api);
                return new String[]{"customobjects", customObject};
            }
            else if(FieldMetadata.isActivityType(tableDef))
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
