package FenvoZa;

import java.net.Socket;
import org.apache.sshd.server.session.ServerSession;

/// One client connection of a server component, known by its id ("address:port" of the peer).
public class ServerConnection extends ComponentBase
{
	protected final Socket socket;
	protected final String id;
	protected ServerSession session;

	public ServerConnection(Socket socket, String id)
	{
		this.socket = socket;
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/// Binds the connection to its SSH session, before the key exchange starts.
	void attach(ServerSession session)
	{
		this.session = session;
	}
}
