package FenvoZa;

import java.nio.charset.StandardCharsets;

/**
 * Finds the error code and message in a JSON answer, at the paths the request names (errorcodepath, errormessagepath).
 */
public class JsonErrorParser {
   private final HttpRequest request;
   private Object root;

   public JsonErrorParser(String format, HttpRequest request) throws HttpException {
      if (!"json".equalsIgnoreCase(format)) {
         throw new HttpException(null, Messages.format("Unsupported response format: {0}", format));
      }
      this.request = request;
   }

   /** Parses the body; returns the parse error, or null. */
   public HttpException parse(byte[] data) {
      try {
         this.root = JsonPathReader.read(new String(data, StandardCharsets.UTF_8));
         return null;
      } catch (HttpException e) {
         this.root = null;
         return e;
      }
   }

   public String getErrorCode() {
      return first("errorcodepath");
   }

   public String getErrorMessage() {
      return first("errormessagepath");
   }

   private String first(String key) {
      Object p = this.request.getProperty(key);
      String[] paths = p instanceof String[] ? (String[]) p : p == null ? new String[0] : new String[] { p.toString() };
      for (String path : paths) {
         String value = JsonPathReader.text(JsonPathReader.find(this.root, path));
         if (!PlatformUtils.isEmpty(value)) return value;
      }
      return null;
   }
}
