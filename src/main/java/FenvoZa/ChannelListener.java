package FenvoZa;

/**
 * Receives the events of the channels of an SSH client.
 */
public interface ChannelListener {
	void channelOpened(int id, String type);

	void channelRequested(int id, String type);

	void channelClosed(int id, String cause);

	void extendedDataReceived(byte[] data);

	void dataReceived(byte[] data);
}
