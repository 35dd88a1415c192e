package FenvoZa;

/**
 * Runs a request; when the service refuses the access token (601, 602) and the token came from the client credentials,
 * takes a new token from the identity service and runs the request once more.
 */
public class RequestRunner {
   public interface Action {
      void run() throws HttpException;
   }

   public interface Call<T> {
      T call() throws HttpException;
   }

   public static void run(ConnectionConfig config, Action action) throws HttpException {
      execute(config, () -> {
         action.run();
         return null;
      });
   }

   public static <T> T execute(ConnectionConfig config, Call<T> call) throws HttpException {
      try {
         return call.call();
      } catch (HttpException e) {
         if (!PlatformUtils.contains(JsonResponseHandler.oauthErrorCodes, ExceptionUtils.getErrorCode(e))
               || PlatformUtils.isEmpty(config.getProperty("OAuthTokenTimestamp"))) {
            throw e;
         }
         ConfigReader.getOAuthAccessToken(config);
         return call.call();
      }
   }
}
