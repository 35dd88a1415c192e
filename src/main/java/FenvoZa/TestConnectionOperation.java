package FenvoZa;

/** TestConnection: one authenticated request (the Leads describe); Success is true when the service answers it. */
public class TestConnectionOperation implements OperationHandler {
    @Override
    public void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        String url = MarketoHelpers.getRestClient(connection)
                .appendPath(new String[] { "rest", "v1", "leads", "describe2.json" }).toString();
        // A failed request throws out of run, so Success is set only after the service answers.
        // There is no false output.
        RequestRunner.run(connection, () -> MarketoRequests.createRequest(url, connection, null).send("GET"));
        request.getSession().setOutput("Success", "true");
        request.getSession().commit();
    }
}
