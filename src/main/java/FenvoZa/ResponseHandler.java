package FenvoZa;

/** Judges a finished response: status, body (or error data) and the transport error, if any. */
public interface ResponseHandler {
   void onResponse(int status, byte[] body, HttpException error) throws HttpException;

   void onMessage(String text);
}
