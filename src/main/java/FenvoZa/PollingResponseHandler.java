package FenvoZa;

/**
 * A request whose answer is read into the given settings, asked again while the service answers with one of the
 * request's retry codes (rate or concurrency limits), waiting a little longer each time.
 */
public class PollingResponseHandler extends AbstractResponseHandler {
   private final String target;
   private static final int ATTEMPTS = 3;

   public PollingResponseHandler(ConnectionConfig config, HttpRequest request, PollSettings settings, String target)
         throws HttpException {
      super(request, settings);
      this.target = target;
   }

   @Override
   public void perform(String url) throws HttpException {
      for (int i = 1; ; i++) {
         try {
            super.perform(url);
            return;
         } catch (HttpException e) {
            if (i >= ATTEMPTS || !isRetryCode(e.getCode())) {
               throw ExceptionUtils.wrap(e, Messages.format("Could not read {0}: {1}", this.target, e.getMessage()));
            }
            Settings.sleep(this, 1000 * i);
         }
      }
   }

   private boolean isRetryCode(String code) {
      Object codes = this.request.getProperty("errorretryvalue");
      return code != null && codes instanceof String[] && PlatformUtils.contains((String[]) codes, code);
   }
}
