package FenvoZa;

/** What a port filter reports while it runs: alerts, certificate checks and the data that passes. */
interface SocketListener
{
	void onAlert(int code, String status);

	/** accept[0] holds whether the certificate is trusted; the listener may change it. */
	void verifyCertificate(byte[] cert, String subjectCN, String issuerCN, String subjectOU, boolean[] accept);

	void onStatusMessage(String message);

	void onEmptyData(byte[] bytes);

	int receiveData(byte[] data, int offset, int length) throws ProtocolException;

	void receiveRecord(byte[] data, int offset, int length, int contentType, int flags) throws ProtocolException;
}
