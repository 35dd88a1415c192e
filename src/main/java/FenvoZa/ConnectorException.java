package FenvoZa;

/** A metadata list error: an index or name not in the list. */
public class ConnectorException extends HttpException {
	public ConnectorException(String message) {
		super("HY000", message);
	}
}
