package FenvoZa;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelSession;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.buffer.Buffer;

/**
 * The SSH client component. Apache MINA SSHD runs the transport, key exchange and authentication; this class opens
 * session channels, sends their requests (pty-req, shell, exec, subsystem, window-change) and hands what arrives on
 * them to the callbacks in the caller's thread, one event per pump().
 */
public class SshConnection {
	protected static final byte[] emptyBytes = Defaults.EMPTY_BYTES;
	protected boolean ptyEnabled;
	protected String termType = "vt100";
	protected Object channel;
	protected int termCols = 80;
	protected int termRows = 24;
	protected int termPixels;
	protected byte[] termModes = emptyBytes;
	protected final Object lock = new Object();
	protected boolean promptFound, channelClosed;
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
	private Object channelHandler;
	private final Object closeHandler;
	private String host = "", user = "", password = "", hostKeyFingerprint = "", lineTerminator = "\n";
	private int port = 22, timeout = 30;
	private boolean stripAnsi;
	private SshClient client;
	protected ClientSession session;

	public SshConnection(Object channelHandler, Object closeHandler) {
		this.channelHandler = channelHandler;
		this.closeHandler = closeHandler;
	}

	public void setChannelHandler(Object channelHandler) {
		this.channelHandler = channelHandler;
	}

	public Object getChannelHandler() {
		return channelHandler;
	}

	/** Closes the connection and returns the settings to their defaults. */
	public void reset() {
		disconnect();
		ptyEnabled = false;
		termType = "vt100";
		termCols = 80;
		termRows = 24;
		termPixels = 0;
		termModes = emptyBytes;
		promptFound = channelClosed = false;
		stripAnsi = false;
		events.clear();
	}

	/** "Name" reads a setting, "Name=value" writes it. */
	public String config(String setting) {
		return handleCommand(new ConfigCommand(setting));
	}

	protected String handleCommand(ConfigCommand c) {
		String v;
		if (c.is("SSHHost"))
			v = c.isGet() ? host : (host = c.getValue());
		else if (c.is("SSHPort"))
			v = c.isGet() ? "" + port : "" + (port = c.getIntValue());
		else if (c.is("SSHUser"))
			v = c.isGet() ? user : (user = c.getValue());
		else if (c.is("SSHPassword"))
			v = c.isGet() ? password : (password = c.getValue());
		else if (c.is("SSHAcceptServerHostKeyFingerPrint"))
			v = c.isGet() ? hostKeyFingerprint : (hostKeyFingerprint = c.getValue());
		else if (c.is("LineTerminator"))
			v = c.isGet() ? lineTerminator : (lineTerminator = c.getValue());
		else if (c.is("Timeout"))
			v = c.isGet() ? "" + timeout : "" + (timeout = c.getIntValue());
		else if (c.is("TerminalType"))
			v = c.isGet() ? termType : (termType = c.getValue());
		else
			throw new ComponentException(1001, "Unknown setting: " + c.getName() + ".");
		return c.isGet() ? v : "";
	}

	/** Connects to host:port and logs in with SSHUser and SSHPassword. */
	public void logon(String host, int port) {
		this.host = host;
		this.port = port;
		connect();
	}

	/** The TCP connection, key exchange and user authentication. */
	protected void connect() {
		try {
			client = SshClient.setUpDefaultClient();
			client.setServerKeyVerifier((s, address, key) -> hostKeyFingerprint.isEmpty()
					|| hostKeyFingerprint.equalsIgnoreCase(KeyUtils.getFingerPrint(key)));
			client.start();
			session = client.connect(user, host, port).verify(Duration.ofSeconds(timeout)).getSession();
			session.addPasswordIdentity(password);
			session.auth().verify(Duration.ofSeconds(timeout));
		} catch (IOException e) {
			disconnect();
			throw new ProtocolException(e, 1001, "SSH connection to " + host + ":" + port + " failed: " + e.getMessage());
		}
	}

	public void disconnect() {
		if (client != null)
			client.stop();
		client = null;
		session = null;
		if (closeHandler instanceof Runnable)
			((Runnable) closeHandler).run();
	}

	public boolean isConnected() {
		return session != null && session.isOpen();
	}

	public Object openChannel(String type) {
		channelClosed = false;
		return openChannel(type, this);
	}

	/** Opens a session channel whose events are handed to dispatch() with the given owner. */
	protected ClientChannel openChannel(String type, Object owner) {
		if (!"session".equals(type))
			throw new ProtocolException(1002, "Unsupported channel type: " + type + ".");
		try {
			ChannelSession ch = new ChannelSession() {
				@Override
				public void handleFailure() throws IOException {
					close(false); // a shell, exec or subsystem request was refused
				}
			};
			session.getService(ConnectionService.class).registerChannel(ch);
			ch.setOut(new Sink(owner, 0));
			ch.setErr(new Sink(owner, 1));
			ch.addCloseFutureListener(f -> events.add(new Object[] { owner, 2, emptyBytes }));
			ch.open().verify(Duration.ofSeconds(timeout));
			onChannelOpened((int) ch.getChannelId(), type);
			return ch;
		} catch (IOException e) {
			throw new ProtocolException(e, 1002, "Could not open the channel: " + e.getMessage());
		}
	}

	/**
	 * Sends a channel request; the fields are uint32 (Integer), string (String) or byte string (byte[]). Shell, exec
	 * and subsystem want a reply: a refusal closes the channel.
	 */
	protected void request(Object ch, String type, Object... fields) {
		ClientChannel c = (ClientChannel) ch;
		try {
			Buffer b = session.createBuffer(SshConstants.SSH_MSG_CHANNEL_REQUEST);
			b.putUInt(c.getRecipient());
			b.putString(type);
			b.putBoolean(type.equals("shell") || type.equals("exec") || type.equals("subsystem"));
			for (Object f : fields) {
				if (f instanceof Integer)
					b.putUInt((Integer) f);
				else if (f instanceof byte[])
					b.putBytes((byte[]) f);
				else if (f != null)
					b.putString((String) f);
			}
			c.writePacket(b);
		} catch (IOException e) {
			throw new ProtocolException(e, 1002, "Could not send the " + type + " request: " + e.getMessage());
		}
		onChannelRequest((int) c.getChannelId(), type);
	}

	public void requestPty(Object ch, String term, int cols, int rows, int pixels, String modes) {
		byte[] m = StringUtil.toBytes(modes);
		request(ch, "pty-req", term, cols, rows, pixels, 0, m.length == 0 ? new byte[] { 0 } : m);
	}

	public void requestChannel(Object ch, String type, String data) {
		request(ch, type, data);
	}

	public void resizeTerminal(Object ch, int cols, int rows, int pixels) {
		request(ch, "window-change", cols, rows, pixels, 0);
	}

	public boolean isStripAnsi() {
		return stripAnsi;
	}

	public void setStripAnsi(boolean value) {
		stripAnsi = value;
	}

	public String getTermType() {
		return termType;
	}

	public String getLineTerminator() {
		return lineTerminator;
	}

	/** Writes to the standard input of the open channel. */
	public void send(byte[] data) {
		send(channel, data, 0, data.length);
	}

	protected void send(Object ch, byte[] data, int off, int len) {
		try {
			OutputStream in = ((ClientChannel) ch).getInvertedIn();
			in.write(data, off, len);
			in.flush();
		} catch (IOException e) {
			throw new ProtocolException(e, 305, "Could not send data: " + e.getMessage());
		}
	}

	/** Waits up to 100 ms for one event of the open channels and hands it on. */
	public void pump() {
		Object[] e;
		try {
			e = events.poll(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new ProtocolException(ie, 305, "Interrupted.");
		}
		if (e != null)
			dispatch(e[0], (Integer) e[1], (byte[]) e[2]);
		else if (!isConnected())
			throw new ProtocolException(1001, "The server disconnected.");
	}

	/** Pumps until the prompt is seen: a close of the channel before it, or Timeout seconds with none, fails. */
	public void waitForPrompt(BooleanSupplier seen, BooleanSupplier closed) {
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (!seen.getAsBoolean()) {
			if (closed.getAsBoolean())
				throw new ProtocolException(1002, "The channel closed before the shell prompt.");
			if (System.currentTimeMillis() > end)
				throw new ProtocolException(1002, "No shell prompt within the Timeout of " + timeout + " s.");
			pump();
		}
	}

	/** Wakes whoever waits on the lock. */
	public void unlock() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/** kind 0: data, 1: stderr data, 2: channel closed. */
	protected void dispatch(Object owner, int kind, byte[] data) {
		int id = channel instanceof ClientChannel ? (int) ((ClientChannel) channel).getChannelId() : -1;
		if (kind == 2) {
			channelClosed = true;
			onChannelClosed(id, "closed");
		} else if (kind == 1)
			onExtendedData(data);
		else
			onData(stripAnsi ? StringUtil.toBytes(StringUtil.fromBytes(data).replaceAll("\u001B\\[[0-?]*[ -/]*[@-~]", ""))
					: data);
	}

	public void onChannelOpened(int id, String type) {
	}

	public void onChannelRequest(int id, String type) {
	}

	public void onChannelClosed(int id, String cause) {
	}

	public void onExtendedData(byte[] data) {
	}

	public void onData(byte[] data) {
	}

	private class Sink extends OutputStream {
		private final Object owner;
		private final int kind;

		Sink(Object owner, int kind) {
			this.owner = owner;
			this.kind = kind;
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			events.add(new Object[] { owner, kind, Arrays.copyOfRange(b, off, off + len) });
		}
	}
}
