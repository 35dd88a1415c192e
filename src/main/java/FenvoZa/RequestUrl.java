package FenvoZa;

/** A URL of UrlTemplate as its parts: the URL without the query, the encoded query, or both. */
public class RequestUrl extends RequestParams {
    public RequestUrl(RequestParams params) {
        super(params.base);
        path.addAll(params.path);
        this.params.putAll(params.params);
    }

    /** The URL without the query (encoded: the path segments as given). */
    public String getPath(boolean encoded) {
        return new RequestParams(base).appendPath(path.toArray(new String[0])).toString();
    }

    /** The query, "name=value&..." (values URL-encoded when encoded is set). */
    public String getQueryString(boolean encoded) {
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, String> p : params.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(encoded ? Settings.urlEncode(p.getKey()) : p.getKey())
                    .append('=')
                    .append(encoded ? Settings.urlEncode(p.getValue()) : p.getValue());
        }
        return sb.toString();
    }

    public String getUrl(boolean encoded) {
        String q = getQueryString(encoded);
        return getPath(encoded) + (q.isEmpty() ? "" : "?" + q);
    }
}
