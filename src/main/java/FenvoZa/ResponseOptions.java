package FenvoZa;

/** Reads the body of a successful response (the JSON to rows mappers). */
public interface ResponseOptions {
   void readResponse(byte[] body) throws HttpException;
}
