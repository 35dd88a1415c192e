package FenvoZa;

/** A request ready to send (AbstractResponseHandler). */
public interface MarketoRequest {
    int send(String method) throws HttpException;
}
