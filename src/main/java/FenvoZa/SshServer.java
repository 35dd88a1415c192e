/*
 * Runs an SSH and SFTP server on Apache MINA SSHD, configured from a case-insensitive settings map
 * seeded by DEFAULTS. setListening(true) reads the settings once and builds a fresh sshd whose
 * hooks (accepted socket, service request, password check, channel open, channel request, data and
 * EOF) call the on... callbacks, which accept or veto through a one-element boolean array. A
 * session listener keeps connections keyed by the peer's "address:port", adding one when a session
 * is created and dropping it when the session closes. Settings changed while listening take effect
 * only at the next start.
 */
package FenvoZa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.channel.RequestHandler;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.io.IoAcceptor;
import org.apache.sshd.common.io.IoServiceEventListener;
import org.apache.sshd.common.io.IoSession;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.session.ServerSessionImpl;
import org.apache.sshd.server.session.SessionFactory;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/// The SSH server component. The SSH protocol (transport, key exchange, authentication, channels) and the SFTP
/// subsystem are Apache MINA SSHD's; this class gives them the component's settings, asks its callbacks before
/// each step (connection, service, authentication, channel, channel request) and keeps one connection object
/// per client, made by createConnection.
public class SshServer extends ComponentBase
{
	/**
	 * Name and default pairs: even indexes hold names, odd ones values. Each default's type
	 * (Integer, Boolean or String) fixes how config parses later writes; 0644 is an octal literal,
	 * so it reads back as 420.
	 */
	private static final Object[] DEFAULTS = {"LocalHost", "127.0.0.1", "LocalPort", 0, "CompressionAlgorithms", "",
		"EncryptionAlgorithms", "", "KeyExchangeAlgorithms", "", "MacAlgorithms", "", "HostKeyAlgorithms", "",
		"AuthMethods", "password,keyboard-interactive", "Timeout", 60, "DefaultFilePermissions", 0644, "LogDebug", false,
		"MaxAuthAttempts", 6, "DirListBufferSize", 0, "KeepAliveInterval", 0, "IdleTimeout", 0, "FileNameEncoding", "",
		"Banner", "", "KeyboardInteractivePrompts", "", "MaxPacketSize", 0, "MaxFileHandles", 0,
		"ServerIdentification", "", "WindowSize", 0, "MaxStartups", 10, "ReadBufferSize", 0, "WriteBufferSize", 0,
		"TcpNoDelay", false};
	/**
	 * Keys are lower-cased names, so lookups ignore case; insertion order follows DEFAULTS.
	 */
	private final Map<String, Object> settings = new LinkedHashMap<>();
	/**
	 * Keyed by idOf. It is a concurrent map because the session listener and outside callers both
	 * use it.
	 */
	private final Map<Object, ServerConnection> connections = new ConcurrentHashMap<>();
	/**
	 * Null until the first listen; after a stop it stays set but no longer reports started.
	 */
	private org.apache.sshd.server.SshServer sshd;
	/**
	 * The host key. When it is unset at listen time an EC key is generated and kept here, so later
	 * restarts reuse it.
	 */
	private KeyPair certificate;
	private String peerIdentification = "";
	protected Object parent;

	public SshServer(Object parent, Object errorLog)
	{
		this.parent = parent;
		// Seeds settings so every typed getter finds a value.
		reset();
	}

	public void reset()
	{
		// Writes every default back and overwrites earlier writes; it neither stops a running
		// server nor clears connections.
		for(int i = 0; i < DEFAULTS.length; i += 2)
			settings.put(((String)DEFAULTS[i]).toLowerCase(), DEFAULTS[i + 1]);
	}

	private Object get(String name)
	{
		// An unknown name gives null, which the int and boolean getters would fail to unbox.
		return settings.get(name.toLowerCase());
	}

	/// Reads or writes any of the settings named in DEFAULTS, with the type of its default.
	@Override
	protected String config(ConfigEntry ce)
	{
		String name = ce.getName().toLowerCase();
		// Names outside DEFAULTS are passed to the base class.
		if(!settings.containsKey(name))
			return super.config(ce);
		Object old = settings.get(name);
		if(ce.isGet())
			return String.valueOf(old);
		// Parsed by the type of the current value: "Timeout=90" stores Integer 90,
		// "TcpNoDelay=true" stores a Boolean, and "Banner=hi" stores the string. A write returns
		// an empty string.
		settings.put(name, old instanceof Integer ? (Object)ce.getIntValue()
				: old instanceof Boolean ? (Object)ce.getBoolValue() : ce.getValue());
		return "";
	}

	public void setEventListener(Object eventHandler)
	{
		parent = eventHandler;
	}

	/**
	 * These setters write lower-case keys directly and skip config, so each key must equal the
	 * lower-cased DEFAULTS name.
	 */
	public void setReadBufferSize(int value) { settings.put("readbuffersize", value); }
	public void setWriteBufferSize(int value) { settings.put("writebuffersize", value); }
	public void setTcpNoDelay(boolean value) { settings.put("tcpnodelay", value); }
	public void setCertificate(KeyPair value) { certificate = value; }
	public KeyPair getCertificate() { return certificate; }
	public String getCompressionAlgorithms() { return (String)get("CompressionAlgorithms"); }
	public String getEncryptionAlgorithms() { return (String)get("EncryptionAlgorithms"); }
	public String getKeyExchangeAlgorithms() { return (String)get("KeyExchangeAlgorithms"); }
	public String getMacAlgorithms() { return (String)get("MacAlgorithms"); }
	public String getHostKeyAlgorithms() { return (String)get("HostKeyAlgorithms"); }
	public String getAuthMethods() { return (String)get("AuthMethods"); }
	public int getTimeout() { return (Integer)get("Timeout"); }
	public int getDefaultFilePermissions() { return (Integer)get("DefaultFilePermissions"); }
	public boolean getLogDebug() { return (Boolean)get("LogDebug"); }
	public int getMaxAuthAttempts() { return (Integer)get("MaxAuthAttempts"); }
	public int getDirListBufferSize() { return (Integer)get("DirListBufferSize"); }
	public int getKeepAliveInterval() { return (Integer)get("KeepAliveInterval"); }
	public int getIdleTimeout() { return (Integer)get("IdleTimeout"); }
	public String getFileNameEncoding() { return (String)get("FileNameEncoding"); }
	public String getBanner() { return (String)get("Banner"); }
	public String getKeyboardInteractivePrompts() { return (String)get("KeyboardInteractivePrompts"); }
	public int getMaxPacketSize() { return (Integer)get("MaxPacketSize"); }
	public int getMaxFileHandles() { return (Integer)get("MaxFileHandles"); }
	public String getServerIdentification() { return (String)get("ServerIdentification"); }
	public int getWindowSize() { return (Integer)get("WindowSize"); }
	public int getMaxStartups() { return (Integer)get("MaxStartups"); }
	public void setLocalPort(int value) { settings.put("localport", value); }

	/// The port the server listens on: the bound one while it listens.
	public int getLocalPort()
	{
		// While listening this asks sshd, so a LocalPort written after the start is not reported.
		return isListening() ? sshd.getPort() : (Integer)get("LocalPort");
	}

	/// The public key algorithms of the certificate (host key), limited to HostKeyAlgorithms when that is set.
	public String[] getSupportedPublicKeyAlgorithms()
	{
		String type = KeyUtils.getKeyType(certificate);
		// An RSA key offers rsa-sha2-512, rsa-sha2-256 and ssh-rsa; any other key offers just its
		// type. HostKeyAlgorithms "ssh-rsa,rsa-sha2-256" keeps rsa-sha2-256 and ssh-rsa in that
		// order; the split does not trim, so a space after a comma prevents a match.
		List<String> algs = new ArrayList<>(type.equals("ssh-rsa") ? Arrays.asList("rsa-sha2-512", "rsa-sha2-256", type)
			: Collections.singletonList(type));
		if(!getHostKeyAlgorithms().isEmpty())
			algs.retainAll(Arrays.asList(getHostKeyAlgorithms().split(",")));
		return algs.toArray(new String[0]);
	}

	public Object getConnection(Object key) { return connections.get(key); }
	public Map<Object, ServerConnection> getConnections() { return connections; }
	public int getConnectionCount() { return connections.size(); }
	public String getPeerIdentification() { return peerIdentification; }
	public void setPeerIdentification(String value) { peerIdentification = value; }

	public boolean isListening()
	{
		return sshd != null && sshd.isStarted();
	}

	public void setListening(boolean value) throws ComponentException
	{
		// Asking for the current state does nothing.
		if(value == isListening())
			return;
		try
		{
			if(!value)
			{
				// Stops at once and empties connections immediately instead of waiting for each
				// sessionClosed.
				sshd.stop(true);
				connections.clear();
				return;
			}
			if(certificate == null)
			{
				// A 256-bit EC key pair, stored in certificate.
				KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
				g.initialize(256);
				certificate = g.generateKeyPair();
			}
			// A new server on each start, so the settings read below are the ones current at this
			// moment.
			sshd = org.apache.sshd.server.SshServer.setUpDefaultServer();
			sshd.setHost((String)get("LocalHost"));
			sshd.setPort((Integer)get("LocalPort"));
			sshd.setKeyPairProvider(KeyPairProvider.wrap(certificate));
			CoreModuleProperties.TCP_NODELAY.set(sshd, (Boolean)get("TcpNoDelay"));
			// Buffer sizes apply only when positive; zero leaves SSHD's own socket defaults.
			if((Integer)get("ReadBufferSize") > 0)
				CoreModuleProperties.SOCKET_RCVBUF.set(sshd, (Integer)get("ReadBufferSize"));
			if((Integer)get("WriteBufferSize") > 0)
				CoreModuleProperties.SOCKET_SNDBUF.set(sshd, (Integer)get("WriteBufferSize"));
			List<UserAuthFactory> auth = new ArrayList<>();
			// Methods are matched as substrings of AuthMethods, with password added first. A value
			// that contains neither leaves the list empty, so no client can authenticate.
			if(getAuthMethods().contains("password"))
				auth.add(UserAuthPasswordFactory.INSTANCE);
			if(getAuthMethods().contains("keyboard-interactive"))
				auth.add(UserAuthKeyboardInteractiveFactory.INSTANCE);
			sshd.setUserAuthFactories(auth);
			// Each password check goes through authenticate and its callback.
			sshd.setPasswordAuthenticator((user, password, s) -> authenticate(s, user, password));
			sshd.setSessionFactory(new SessionFactory(sshd)
			{
				@Override
				protected ServerSessionImpl doCreateSession(IoSession io) throws Exception
				{
					// Each session gets this subclass so that a service request can be vetoed
					// before SSHD handles it.
					return new ServerSessionImpl(getServer(), io)
					{
						@Override
						protected boolean handleServiceRequest(String service, Buffer buffer) throws Exception
						{
							// The callback writes its answer into the one-element array; a refusal
							// disconnects with SERVICE_NOT_AVAILABLE and returns false.
							boolean[] accept = {true};
							onServiceRequest(idOf(this), service, accept);
							if(accept[0])
								return super.handleServiceRequest(service, buffer);
							disconnect(SshConstants.SSH2_DISCONNECT_SERVICE_NOT_AVAILABLE, "Bad service request: " + service);
							return false;
						}
					};
				}
			});
			// Called for each accepted socket before any SSH exchange. When onConnectionRequest
			// clears accept, the thrown IOException makes SSHD drop the socket.
			sshd.setIoServiceEventListener(new IoServiceEventListener()
			{
				@Override
				public void connectionAccepted(IoAcceptor a, SocketAddress local, SocketAddress remote, SocketAddress service)
					throws IOException
				{
					InetSocketAddress r = (InetSocketAddress)remote;
					boolean[] accept = {true};
					onConnectionRequest(r.getAddress().getHostAddress(), r.getPort(), accept);
					if(!accept[0])
						throw new IOException("Connection refused");
				}
			});
			sshd.addSessionListener(new Events());
			sshd.setChannelFactories(Collections.singletonList(new ChannelFactory()
			{
				public String getName()
				{
					return "session";
				}

				public Channel createChannel(Session s)
				{
					boolean[] accept = {true};
					// Only the session channel type is offered. The channel has no id yet, so the
					// callback gets an empty channel id and no data; returning null refuses the
					// open.
					onChannelOpenRequest(idOf(s), "", "session", new byte[0], accept);
					return accept[0] ? new ServerChannel() : null;
				}
			}));
			sshd.setFileSystemFactory(new VirtualFileSystemFactory()
			{
				@Override
				public Path getUserHomeDir(SessionContext s)
				{
					// Only an SftpServerConnection gets a home directory, which is its served
					// directory; any other connection gets null.
					ServerConnection c = connections.get(idOf(s));
					return c instanceof SftpServerConnection ? ((SftpServerConnection)c).getServedDirectory() : null;
				}
			});
			sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()
			{
				@Override
				public Command createSubsystem(ChannelSession channel) throws IOException
				{
					// A connection that is an SftpEventListener is attached to its own session's
					// SFTP subsystem, so it receives that subsystem's file events.
					SftpSubsystem sub = (SftpSubsystem)super.createSubsystem(channel);
					Object c = connections.get(idOf(channel.getSession()));
					if(c instanceof SftpEventListener)
						sub.addSftpEventListener((SftpEventListener)c);
					return sub;
				}
			}));
			sshd.start();
			// The port is read after start, so the log shows the port that sshd reports.
			writeLog("-1", "Listening on " + get("LocalHost") + ":" + sshd.getPort() + ".");
		}
		catch(IOException | java.security.GeneralSecurityException e)
		{
			// I/O errors and key generation failures both become ComponentException 1003.
			throw new ComponentException(1003, "Could not change the listening state: " + e.getMessage());
		}
	}

	/// The id of a connection: the peer's address and port.
	static String idOf(SessionContext s)
	{
		// Host address, a colon, then the port; this matches the key that sessionCreated stores,
		// and every lookup in connections uses this form.
		InetSocketAddress r = (InetSocketAddress)s.getRemoteAddress();
		return r.getAddress().getHostAddress() + ":" + r.getPort();
	}

	private boolean authenticate(ServerSession s, String user, String password)
	{
		// Unlike the other veto arrays this one starts false, so a password is refused unless
		// onUserAuthRequest sets accept; the partial-success slot is never read back.
		boolean[] accept = {false};
		onUserAuthRequest(idOf(s), user, "ssh-connection", "password", password, accept, new boolean[1],
			new String[] {getAuthMethods()}, "");
		return accept[0];
	}

	/// Relays the session's steps to the callbacks.
	private class Events implements SessionListener
	{
		@Override
		public void sessionCreated(Session s)
		{
			// No socket is at hand here, so null is passed. The connection is stored and attached
			// before the Connected callback, so the handler can already find it.
			ServerConnection c = createConnection((Socket)null, idOf(s));
			connections.put(c.getId(), c);
			c.attach((ServerSession)s);
			onConnectionStatus(c.getId(), SshConnectionState.Connected);
		}

		@Override
		public void sessionPeerIdentificationReceived(Session s, String version, List<String> extraLines)
		{
			onPeerIdentified(idOf(s), version);
		}

		@Override
		public void sessionEvent(Session s, Event event)
		{
			// Only key exchange and authentication events are reported; all others are ignored.
			if(event == Event.KeyEstablished)
				onConnectionStatus(idOf(s), SshConnectionState.KeyEstablished);
			else if(event == Event.Authenticated)
				onConnectionStatus(idOf(s), SshConnectionState.Authenticated);
		}

		@Override
		public void sessionException(Session s, Throwable t)
		{
			// Errors report the address and port separately rather than the connection id.
			InetSocketAddress r = (InetSocketAddress)s.getRemoteAddress();
			onError(r.getAddress().getHostAddress(), r.getPort(), t.toString());
		}

		@Override
		public void sessionClosed(Session s)
		{
			// The Closed callback runs before removal, so the handler can still reach the
			// connection.
			onConnectionStatus(idOf(s), SshConnectionState.Closed);
			connections.remove(idOf(s));
		}
	}

	/// A session channel whose requests, data and end of data go to the callbacks first.
	private class ServerChannel extends ChannelSession
	{
		@Override
		protected RequestHandler.Result handleInternalRequest(String type, boolean wantReply, Buffer buffer)
				throws IOException
		{
			// Rebuilds the request packet for the callback: message byte, this channel's own id,
			// request type, want-reply flag, then the unread type-specific bytes. The buffer's
			// read position is not moved, so super still parses the same fields; a veto answers
			// ReplyFailure.
			Buffer raw = new ByteArrayBuffer();
			raw.putByte(SshConstants.SSH_MSG_CHANNEL_REQUEST);
			raw.putUInt(getChannelId());
			raw.putString(type);
			raw.putBoolean(wantReply);
			raw.putRawBytes(buffer.array(), buffer.rpos(), buffer.available());
			boolean[] accept = {true};
			onChannelRequest(idOf(getSession()), "" + getChannelId(), type, raw.getCompactData(), accept);
			return accept[0] ? super.handleInternalRequest(type, wantReply, buffer) : RequestHandler.Result.ReplyFailure;
		}

		@Override
		public void handleData(Buffer buffer) throws IOException
		{
			int p = buffer.rpos();
			// getBytes reads the length-prefixed data and advances the read position; restoring
			// that position lets super consume the same data as channel input.
			onChannelData(idOf(getSession()), "" + getChannelId(), buffer.getBytes());
			buffer.rpos(p);
			super.handleData(buffer);
		}

		@Override
		public void handleEof() throws IOException
		{
			// The callback sees EOF before SSHD handles it.
			onChannelEvent(idOf(getSession()), "" + getChannelId(), "eof", null);
			super.handleEof();
		}
	}

	/// Makes the object that keeps the state of one client connection.
	protected ServerConnection createConnection(Socket socket, String id)
	{
		// Subclasses can return another kind, such as the SftpServerConnection that the file
		// system and SFTP hooks look for.
		return new SshServerConnection(socket, id);
	}

	public void writeLog(String connectionId, String message)
	{
		// The level passed here does not change the output; only LogDebug decides whether anything
		// is printed.
		log(connectionId, 2, message, "Info");
	}

	public void notifyMessage(String connectionId, String message)
	{
		log(connectionId, 1, message, "Info");
	}

	public void updateState(boolean listening, boolean busy)
	{
		// Drops entries whose attached session has closed.
		connections.values().removeIf(c -> c.session != null && c.session.isClosed());
	}

	/// Writes a log line; the base writes it to standard error when LogDebug is on.
	public void log(String connectionId, int level, String message, String type)
	{
		// Prints only when LogDebug is on, whatever the level.
		if(getLogDebug())
			System.err.println("[" + type + "] " + connectionId + ": " + message);
	}

	/**
	 * Empty veto callbacks leave accept as it was set: true for connections, services, channel
	 * opens and channel requests, and false for passwords.
	 */
	protected void onConnectionRequest(String address, int port, boolean[] accept) { }

	protected void onError(String address, int port, String message)
	{
		log(address + ":" + port, 0, message, "Error");
	}

	public void onPeerIdentified(String connectionId, String remoteIdent)
	{
		log(connectionId, 2, "Peer identification: " + remoteIdent, "Info");
	}

	public void onUserAuthRequest(String connectionId, String user, String service, String authMethod, String password,
		boolean[] accept, boolean[] partialSuccess, String[] availableMethods, String errorMsg) { }

	public void onChannelOpenRequest(String connectionId, String channelId, String type, byte[] data, boolean[] accept) { }

	public void onChannelData(String connectionId, String channelId, byte[] data)
	{
		log(connectionId, 3, data.length + " bytes on channel " + channelId + ".", "Debug");
	}

	public void onChannelRequest(String connectionId, String channelId, String type, byte[] data, boolean[] accept) { }

	public void onChannelEvent(String connectionId, String channelId, String type, byte[] data)
	{
		log(connectionId, 2, "Channel " + channelId + ": " + type + ".", "Info");
	}

	public void onServiceRequest(String connectionId, String service, boolean[] accept) { }

	public void onConnectionStatus(String connectionId, SshConnectionState state)
	{
		log(connectionId, 2, "Connection state: " + state + ".", "Info");
	}

	public void onSftpRequest(String connectionId, int type, String description, int[] fieldTypes, String[] fieldNames,
		String[] languages, String[] verification)
	{
		log(connectionId, 3, "SFTP request " + description + ".", "Debug");
	}

	protected void onStatus(String connectionId, int requestId, String description)
	{
		log(connectionId, 2, description, "Info");
	}
}
