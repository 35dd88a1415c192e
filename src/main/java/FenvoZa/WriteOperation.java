package FenvoZa;

import java.util.List;

/**
 * A handler that writes a statement's rows; the per-row results it leaves in the temp store become the session's rows.
 */
public interface WriteOperation extends OperationHandler {
    void execute(DriverConnection connection, ParameterSource callback, RequestContext request) throws HttpException;

    @Override
    default void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        // The finally block drops the staged temp table and clears the statement's select even
        // when execute throws.
        try {
            execute(connection, callback, (RequestContext) request);
        } finally {
            connection.getTempStore().dropStaged(((RequestContext) request).getQuery().getStatement());
        }
        // Taking the results empties the store. If execute threw, this step is skipped.
        List<ResultRecord> results = connection.getTempStore().takeResults();
        // With no results, the session's affected rows are left unchanged.
        if (!results.isEmpty()) {
            StatementContext session = ((RequestContext) request).getStatementContext();
            int affected = 0;
            for (ResultRecord r : results) {
                // Counts are summed over all results, and a missing AffectedRows adds 0. For
                // example, results of 2 and 3 give 5.
                affected += PlatformUtils.toInt(r.get("AffectedRows"), 0);
            }
            ResultPublisher.setAffectedRows(session, affected);
            ResultPublisher.addResults(session, results);
        }
    }
}
