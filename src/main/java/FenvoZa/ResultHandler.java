package FenvoZa;

/** Gets each record of a response (RequestBuilder). */
public interface ResultHandler {
    void onResult(QueryResult result) throws HttpException;
}
