package FenvoZa;

/** The events of an SslConnection; implement those you need. */
interface SslEventListener
{
	default void onAlert(int code, String status) {}

	default void onDataReceived(byte[] data, int offset, int length) {}

	default void onDataWritten(byte[] data, int offset, int length) {}

	default void onHandshakeStart() {}

	default void onHandshakeEnd() {}

	/** The server's certificate (client side); accept[0] may be changed. */
	default void verifyCertificate(byte[] cert, String subjectCN, String issuerCN, String subjectOU, boolean[] accept) {}

	/** The client's certificate (server side); accept[0] may be changed. */
	default void verifyCertificateAlt(byte[] cert, String subjectCN, String issuerCN, String subjectOU,
			boolean[] accept) {}

	default void onStatusMessage(String message) {}
}
