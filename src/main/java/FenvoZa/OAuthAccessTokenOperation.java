package FenvoZa;

/** GetOAuthAccessToken: takes a new token with the client credentials; returns OAuthAccessToken and OAuthExpiresIn. */
public class OAuthAccessTokenOperation implements OperationHandler {
    @Override
    public void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        request.getSession().setOutput("OAuthAccessToken", ConfigReader.getOAuthAccessToken(connection));
        request.getSession().setOutput("OAuthExpiresIn", connection.getProperty("OAuthExpiresIn"));
        // One commit makes both values a single row. OAuthExpiresIn is the connection property as
        // it stands after the token call.
        request.getSession().commit();
    }
}
