package FenvoZa;

/** Told of each result record a JsonResponseParser has written to the session's output. */
public interface ResponseListener {
	void onResponse(ResponseEvent evt) throws HttpException;
}
