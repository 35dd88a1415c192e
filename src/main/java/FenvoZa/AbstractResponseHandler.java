/*
 * Runs one HTTP exchange over HttpURLConnection: perform sends the request, then replays status,
 * headers and body chunks through the overridable onStatus, onHeader and onData. onData sorts
 * bytes into the success body or a capped error buffer. finish notifies the optional
 * ResponseHandler, then either throws an HttpException or hands the data to ResponseOptions.
 * perform resets all of this state first, so an instance can be reused one call at a time.
 */
package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest over HttpURLConnection and streams the answer through onStatus, onHeader and onData. A 2xx body
 * is collected and, once the ResponseHandler accepts it, handed to the ResponseOptions reader; any other body is kept
 * as error data and becomes an HttpException with the code and message found at the request's error paths.
 */
public class AbstractResponseHandler implements MarketoRequest {
   protected final HttpRequest request;
   protected final ResponseOptions options;
   /**
    * Holds the first failure seen after a status arrived; finish wraps it instead of building an
    * error from the body.
    */
   protected Exception error;
   protected ByteArrayOutputStream errorData = new ByteArrayOutputStream();
   private final ByteArrayOutputStream body = new ByteArrayOutputStream();
   private ResponseHandler responseHandler;
   private String requestBody;
   private int status;
   private String statusText;

   public AbstractResponseHandler(HttpRequest request, ResponseOptions options) throws HttpException {
      this.request = request;
      this.options = options;
   }

   public void setBody(String body) {
      this.requestBody = body;
   }

   public void setResponseHandler(ResponseHandler handler) {
      this.responseHandler = handler;
   }

   public int getStatus() {
      return this.status;
   }

   /** Sends the request with the given method; returns the HTTP status. */
   public int send(String method) throws HttpException {
      this.request.setMethod(method);
      perform(this.request.getUrl());
      return this.status;
   }

   public int execute(String method) throws HttpException {
      return send(method);
   }

   public void perform(String url) throws HttpException {
      this.error = null;
      this.status = 0;
      this.body.reset();
      this.errorData.reset();
      try {
         HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
         c.setRequestMethod(this.request.getMethod());
         // The request timeout is in seconds: for example 30 becomes 30000 ms, for both connecting
         // and reading.
         c.setConnectTimeout(this.request.getTimeout() * 1000);
         c.setReadTimeout(this.request.getTimeout() * 1000);
         c.setInstanceFollowRedirects(true);
         for (Map.Entry<String, String> h : this.request.getHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
         }
         if (this.request.getContentType() != null) {
            c.setRequestProperty("Content-Type", this.request.getContentType());
         }
         if (this.requestBody != null && !"GET".equalsIgnoreCase(this.request.getMethod())) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
               // A null content type becomes the string "null", so this test cannot throw.
               // Multipart bodies use ISO-8859-1 so that each char below 256 becomes exactly one
               // byte.
               out.write(this.requestBody.getBytes(
                     String.valueOf(this.request.getContentType()).startsWith("multipart/")
                     ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
            }
         }
         // getResponseCode waits for the reply; the protocol label passed on is fixed rather than
         // read from it.
         onStatus("HTTP/1.1", c.getResponseCode(), c.getResponseMessage());
         for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
            if (h.getKey() != null) {
               for (String v : h.getValue()) onHeader(h.getKey(), v);
            }
         }
         // For 400 and above the error stream is read; it may be null when there is no body, in
         // which case reading is skipped.
         InputStream in = this.status >= 400 ? c.getErrorStream() : c.getInputStream();
         long total = 0;
         if (in != null) {
            try (InputStream is = in) {
               byte[] buf = new byte[8192];
               // total is advanced after each onData call, so chunkLength is the offset of that
               // chunk: 0, then 8192, then 16384 for full reads.
               for (int n; (n = is.read(buf)) > 0; total += n) {
                  onData(1, total, n, Arrays.copyOf(buf, n));
               }
            }
         }
         onData(2, total, 0, new byte[0]);
      } catch (Exception e) {
         // A status still at 0 means no response arrived, so the failure is thrown at once, with
         // the URL cut before its query string.
         if (this.status == 0) {
            throw ExceptionUtils.wrap(e, Messages.format("Could not send the request to [{0}]: {1}",
                  url.split("\\?")[0], Settings.getMessage(e)));
         }
         if (this.error == null) this.error = e;
      }
      finish();
   }

   private void finish() throws HttpException {
      // a 2xx body that the handler kept as error data (a download answered with JSON) is an error too
      boolean ok = this.status >= 200 && this.status < 300 && this.errorData.size() == 0;
      HttpException ex = this.error == null ? null : ExceptionUtils.wrap(this.error);
      byte[] data = ok ? this.body.toByteArray() : this.errorData.toByteArray();
      if (!ok && ex == null) {
         JsonErrorParser parser = new JsonErrorParser("json", this.request);
         String code = null;
         String message = null;
         // The parser's code and message are taken only when parse returns null.
         if (parser.parse(data) == null) {
            code = parser.getErrorCode();
            message = parser.getErrorMessage();
         }
         if (PlatformUtils.isEmpty(message)) {
            String text = new String(data, StandardCharsets.UTF_8).trim();
            // This is the fallback message: a 404 with status text Not Found and body oops gives
            // "404 Not Found: oops".
            message = this.status + " " + Settings.valueOrDefault(this.statusText, "")
                  + (text.isEmpty() ? "" : ": " + text);
         }
         ex = new HttpException(PlatformUtils.defaultIfEmpty(code, String.valueOf(this.status)), message);
      }
      if (this.responseHandler != null) {
         // The handler is called before any throw, so it sees failures as well as successes, with
         // the same data and exception.
         this.responseHandler.onResponse(this.status, data, ex);
      }
      if (ex != null) {
         throw ex;
      }
      if (this.options != null) {
         this.options.readResponse(data);
      }
   }

   public void onStatus(String protocol, int statusCode, String statusText) {
      this.status = statusCode;
      this.statusText = statusText;
   }

   public void onHeader(String name, String value) {
   }

   /** state 1: a chunk of the body; state 2: the end of the body. */
   public void onData(int state, long chunkLength, int readLength, byte[] buffer) {
      if (state != 1) return;
      if (this.status >= 200 && this.status < 300) {
         this.body.write(buffer, 0, readLength);
      } else if (this.errorData.size() < maxErrorDataSize()) {
         this.errorData.write(buffer, 0, readLength);
      }
   }

   public int maxErrorDataSize() {
      return 65536;
   }
}
