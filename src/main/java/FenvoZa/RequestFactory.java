package FenvoZa;

/** MarketoRequests under the name JsonResponseBuilder calls. */
public class RequestFactory extends MarketoRequests {
    /** The REST base URL of the connection (its URL property), to build a request path on. */
    public static RestRequest create(ConnectorContext connection) {
        return new RestRequest(connection.getProperty("url"));
    }
}
