package FenvoZa;

/** The REST API's base URL as a client builds requests on it (RestUrl is one). */
public class RestClient extends RequestParams {
    public RestClient(String base) {
        super(base);
    }
}
