package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A URL being built (RequestParams under the name QueryFilterBuilder uses): base, path segments, query parameters. */
public class UrlBuilder {
   protected String base = "";
   protected final ArrayList<String> path = new ArrayList<String>();
   protected final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

   /** Adds the segments of an API root such as "rest" or "rest/asset". */
   public UrlBuilder base(String api) {
      for (String s : String.valueOf(api).split("/")) {
         if (!s.isEmpty()) this.path.add(s);
      }
      return this;
   }

   public UrlBuilder appendPath(String[] segments) {
      for (String s : segments) {
         if (!PlatformUtils.isEmpty(s)) this.path.add(s);
      }
      return this;
   }

   public UrlBuilder append(List<String> segments) {
      return appendPath(segments.toArray(new String[0]));
   }

   /** Sets a query parameter; a null value sets nothing. */
   public UrlBuilder setParam(String name, String value) {
      if (value != null) this.params.put(name, value);
      return this;
   }

   public UrlBuilder setParams(Map<String, String> values) {
      for (Map.Entry<String, String> e : values.entrySet()) setParam(e.getKey(), e.getValue());
      return this;
   }

   public List<String> getPath() {
      return this.path;
   }

   public HashMap<String, String> getParameters() {
      return this.params;
   }

   /** The parameters as name=value pairs joined by '&amp;', URL-encoded when encode is set. */
   public String encodeQuery(boolean encode) {
      StringBuilder sb = new StringBuilder();
      for (Map.Entry<String, String> p : this.params.entrySet()) {
         if (sb.length() > 0) sb.append('&');
         sb.append(encode ? Settings.urlEncode(p.getKey()) : p.getKey()).append('=')
            .append(encode ? Settings.urlEncode(p.getValue()) : p.getValue());
      }
      return sb.toString();
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder(this.base);
      for (String s : this.path) sb.append('/').append(s);
      String q = encodeQuery(true);
      return q.isEmpty() ? sb.toString() : sb.append('?').append(q).toString();
   }
}
