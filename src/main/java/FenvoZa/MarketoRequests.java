package FenvoZa;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MarketoRequests {
   /**
    * Builds a request with JSON error paths, no body and no customizer.
    */
   public static AbstractResponseHandler createRequest(String url, ConnectionConfig config, ResponseOptions options) throws HttpException {
      return createRequestWithBody(url, null, null, config, options, null);
   }

   public static AbstractResponseHandler createRequestWithBody(String url, String body, String contentType,
         ConnectionConfig config, ResponseOptions options, RequestCustomizer customizer) throws HttpException {
      return createJsonRequest(url, body, contentType, config, options, false, null, false, customizer);
   }

   public static AbstractResponseHandler createJsonRequest(
      String url, String body, String contentType, ConnectionConfig config, ResponseOptions options,
      boolean throwOnNotFound, String[] ignoredCodes, boolean notFoundReturnsNull, RequestCustomizer callback
   ) throws HttpException {
      // The content type defaults to JSON and is replaced by an explicit contentType. The
      // customizer runs after both, so it can override either.
      HttpRequest req = newGetRequest(url, config);
      applyJsonErrorPaths(req);
      req.setContentType("application/json");
      if (contentType != null) {
         req.setContentType(contentType);
      }

      if (callback != null) {
         callback.customize(req);
      }

      AbstractResponseHandler handler = new AbstractResponseHandler(req, options);
      if (body != null) {
         handler.setBody(body);
      }

      // The not-found and ignored-code behaviour come only from the caller's arguments.
      JsonResponseHandler respHandler = new JsonResponseHandler(req, notFoundReturnsNull);
      respHandler.setIgnoredCodes(ignoredCodes);
      respHandler.setThrowOnNotFound(throwOnNotFound);
      handler.setResponseHandler(respHandler);
      return handler;
   }

   public static AbstractResponseHandler createPollRequest(String url, ConnectionConfig config, PollSettings settings, String target) throws HttpException {
      // Poll requests get no error-code or error-message paths.
      HttpRequest req = newGetRequest(url, config);
      req.setContentType("application/json");
      PollingResponseHandler pollRequest = new PollingResponseHandler(config, req, settings, target);
      pollRequest.setResponseHandler(new JsonResponseHandler(req, false));
      return pollRequest;
   }

   public static RangeDownloadHandler createDownloadRequest(String url, long rangeStart, long rangeEnd, OutputStream out, ConnectionConfig config, ProgressListener listener) throws HttpException {
      HttpRequest req = newGetRequest(url, config);
      RangeDownloadHandler handler = new RangeDownloadHandler(req, url, "GET", rangeStart, rangeEnd, out, listener);
      handler.setResponseHandler(new JsonResponseHandler(req, false));
      return handler;
   }

   /**
    * Every request carries the "oauthaccesstoken" property as a Bearer authorization header.
    */
   private static HttpRequest newGetRequest(String url, ConnectionConfig config) throws HttpException {
      HttpRequest req = ConfigReader.createRequest(config);
      String token = ConfigReader.getProperty(config, "oauthaccesstoken");
      req.setAuthorization("Bearer " + token);
      req.setUrl(url);
      return req;
   }

   /**
    * The error code and message are read from /json/code and /json/message in the response.
    */
   private static void applyJsonErrorPaths(HttpRequest req) throws HttpException {
      req.setFormat("json");
      Hashtable metadata = new Hashtable();
      List codePaths = new ArrayList();
      codePaths.add("/json/code");
      metadata.put("errorcodepath", PlatformUtils.joinList(codePaths));
      List messagePaths = new ArrayList();
      messagePaths.add("/json/message");
      metadata.put("errormessagepath", PlatformUtils.joinList(messagePaths));
      req.setMetadata(metadata);
   }
}
