package FenvoZa;

/** The states of a port filter's connection. */
interface SocketEvents
{
	void onError(ProtocolException exception);

	/** The handshake starts. */
	void onConnect();

	/** The handshake has ended (disconnect: it ended with the connection). */
	void onDisconnect(boolean disconnect);

	void onClose();
}
