package FenvoZa;

/** GetOAuthAccessToken: takes a new token with the client credentials; returns OAuthAccessToken and OAuthExpiresIn. */
public class OAuthAccessTokenOperation implements OperationHandler {
    @Override
    public void run(qwb connection, ktb callback, udf request) throws HttpException {
        request.a().setOutput("OAuthAccessToken", ConfigReader.getOAuthAccessToken(connection));
        request.a().setOutput("OAuthExpiresIn", connection.getProperty("OAuthExpiresIn"));
        request.a().commit();
    }
}
