/*
 * A mutable holder that request builders fill and the sender reads: URL, method, content type,
 * response format, ordered headers and a property table used on the error path.
 */
package FenvoZa;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request: URL, method, headers, body and the error-path properties that its response handler reads. */
public class HttpRequest {
   private String url;
   /**
    * GET and json are the defaults until the setters change them.
    */
   private String method = "GET";
   private String contentType;
   private String format = "json";
   /**
    * Given in seconds and fixed at construction, since there is no setter.
    */
   private int timeout;
   /**
    * Headers stay in the order they were first set; setting a name again replaces its value but
    * keeps its position.
    */
   private final Map<String, String> headers = new LinkedHashMap<String, String>();
   /**
    * This is a Hashtable, so a null key or value passed in through setProperties throws.
    */
   private final Hashtable<String, Object> properties = new Hashtable<String, Object>();

   public HttpRequest(int timeoutSeconds) {
      this.timeout = timeoutSeconds;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrl() {
      return this.url;
   }

   public void setMethod(String method) {
      this.method = method;
   }

   public String getMethod() {
      return this.method;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setAuthorization(String value) {
      setHeader("Authorization", value);
   }

   public void setHeader(String name, String value) {
      this.headers.put(name, value);
   }

   public Map<String, String> getHeaders() {
      return this.headers;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public String getFormat() {
      return this.format;
   }

   public int getTimeout() {
      return this.timeout;
   }

   /**
    * Merges the given properties (error paths, retry codes) into this request's; a later value replaces an earlier one.
    */
   public void setProperties(Hashtable<String, Object> values) {
      this.properties.putAll(values);
   }

   /**
    * Raw-typed alias of setProperties, for callers that hold an untyped Hashtable.
    */
   public void setMetadata(Hashtable values) {
      setProperties(values);
   }

   public Object getProperty(String name) {
      return this.properties.get(name);
   }
}
