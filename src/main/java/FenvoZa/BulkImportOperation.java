package FenvoZa;

/**
 * BulkImportLeads, BulkImportProgramMembers, BulkImportCustomObjects: creates the import job (CreateImportJob, with
 * Table from the name unless given) and polls it to its end; the outputs are the job's final status.
 */
public class BulkImportOperation extends StoredProcedure
{
    public BulkImportOperation(ProcedureRequest request) throws HttpException
    {
        super(request);
    }

    @Override
    protected void doExecute() throws HttpException
    {
        PropertyBag inputs = new PropertyBag();
        // Without a Table input, the table is the operation name after "BulkImport":
        // BulkImportLeads gives Leads.
        inputs.put("Table", Settings.valueOrDefault(getParameter("Table"),
                operationName.substring("BulkImport".length())));
        inputs.put("Id", executeProcedure("CreateImportJob", session, inputs).get("Id"));
        // Polling reuses the same inputs, which now also carry the new job's Id.
        setOutputs(executeProcedure("PollImportJobStatus", session, inputs));
    }
}
