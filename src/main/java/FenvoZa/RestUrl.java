package FenvoZa;

/** The base URL of the Marketo REST API, as RequestParams. */
public class RestUrl extends RestClient {
    public RestUrl(String base) {
        super(base);
    }
}
