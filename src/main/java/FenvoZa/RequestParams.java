package FenvoZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A URL being built: a base, path segments and query parameters (values URL-encoded when written). */
public class RequestParams extends UrlBuilder {

   public RequestParams() {
      this("");
   }

   public RequestParams(String base) {
      this.base = StringUtil.trimEnd(base == null ? "" : base, new char[] { '/' });
   }

   public RequestParams copy() {
      RequestParams r = new RequestParams(this.base);
      r.path.addAll(this.path);
      r.params.putAll(this.params);
      return r;
   }

   public RequestParams addPath(String segment) {
      if (!PlatformUtils.isEmpty(segment)) this.path.add(segment);
      return this;
   }

   public RequestParams appendPath(String[] segments) {
      for (String s : segments) addPath(s);
      return this;
   }

   /** The resource of an API ("rest", "rest/asset"): its path. */
   public RequestParams forResource(String api) {
      return addPath(api);
   }

   public RequestParams withPathSegments(String[] segments) {
      return appendPath(segments);
   }

   /** Puts a path segment at a position; a negative one counts from after the last segment (-1: at the end). */
   public RequestParams insert(int pos, String segment) {
      this.path.add(pos < 0 ? this.path.size() + pos + 1 : pos, segment);
      return this;
   }

   public RequestParams put(String name, String value) {
      if (value != null) this.params.put(name, value);
      return this;
   }

   public RequestParams path(String[] segments) {
      return appendPath(segments);
   }

   public RequestParams appendSegment(String segment) {
      return addPath(segment);
   }

   public RequestParams addQuery(String name, String value) {
      return put(name, value);
   }

   public RequestParams addParameter(String name, String value) {
      return put(name, value);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder(this.base);
      for (String s : this.path) sb.append('/').append(s);
      char sep = '?';
      for (Map.Entry<String, String> p : this.params.entrySet()) {
         sb.append(sep).append(Settings.urlEncode(p.getKey())).append('=').append(Settings.urlEncode(p.getValue()));
         sep = '&';
      }
      return sb.toString();
   }
}
