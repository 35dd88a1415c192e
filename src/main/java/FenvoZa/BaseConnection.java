package FenvoZa;

import java.io.IOException;
import java.net.Socket;

/** A connection over a TCP socket (cfg) with "Name=Value" configuration settings. */
public class BaseConnection
{
	protected Object cfg;

	protected BaseConnection(Object cfg)
	{
		this.cfg = cfg;
	}

	/** Sets ("Name=Value") or gets ("Name") a configuration setting. */
	public String config(String setting)
	{
		return getOrSetProperty(Property.parse(setting));
	}

	protected String getOrSetProperty(Property prop) throws ProtocolException
	{
		throw new ProtocolException(201, "Unknown configuration setting: " + prop.getName());
	}

	Socket getSocket()
	{
		if (!(cfg instanceof Socket))
			throw new ProtocolException(301, "No connected socket to secure.");
		return (Socket) cfg;
	}

	public void handleClose()
	{
		try
		{
			if (cfg instanceof Socket)
				((Socket) cfg).close();
		}
		catch (IOException e)
		{
			throw new ProtocolException(e);
		}
	}
}
