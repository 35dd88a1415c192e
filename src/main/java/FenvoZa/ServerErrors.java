package FenvoZa;

/**
 * Errors of an HTTP status of 500 and above that is no Marketo error code (those start at 601, and stay as they are):
 * the message says the server failed, and a retry may succeed.
 */
public class ServerErrors {
	public static HttpException wrap(HttpException e) {
		return Settings.parseInt(e.getCode(), -1) >= 600 ? e
				: new HttpException(e.getCode(), Messages.format("The server failed to answer the request: {0}", e.getMessage()),
						e).setRetryable(true);
	}
}
