/*
 * Runs an interactive shell over an SSH session channel, optionally with a pseudo-terminal, and
 * watches its output for prompts. When a shell prompt string or expression is set, connect waits
 * on promptFound, which onData updates while also answering extra user and password prompts with
 * the configured replies. handleCommand reads and writes these settings by name, and channel
 * events go to a ChannelListener when the handler given is one.
 */
package FenvoZa;

import java.util.regex.Pattern;

/**
 * An SSH connection that opens a shell and looks for a shell prompt after
 * the connection is established and when a block of data is received.
 */
public class ShellTerminal extends SshConnection {
	/**
	 * An empty array disables that prompt or reply, since matchesPromptBytes returns false for
	 * empty expected bytes.
	 */
	private byte[] shellPrompt = emptyBytes;
	private byte[] extraUserPrompt = emptyBytes;
	private byte[] extraUser = emptyBytes;
	private byte[] extraPasswordPrompt = emptyBytes;
	private byte[] extraPassword = emptyBytes;
	private String shellPromptExpression = "";
	private ByteStore lineBuffer = new ByteStore();
	/**
	 * Stays null unless a handler implementing ChannelListener was given, in which case events are
	 * dropped; a later non-listener handler keeps the previous listener.
	 */
	private ChannelListener listener = null;

	/**
	 * Constructor that sets up the object.
	 * 
	 * @param channelHandler
	 *            The object to receive events from channels.
	 * @param closeHandler
	 *            The second handler passed to the connection.
	 */
	public ShellTerminal(
			Object channelHandler,
			Object closeHandler) {
		super(channelHandler, closeHandler);
		if (channelHandler instanceof ChannelListener)
			listener = (ChannelListener) channelHandler;
		resetState();
	}

	/**
	 * Also restores the inherited pty flag and the vt100 terminal type, and drops output buffered
	 * from a previous session.
	 */
	private void resetState() {
		shellPrompt = emptyBytes;
		ptyEnabled = true;
		termType = "vt100";
		extraUserPrompt = emptyBytes;
		extraUser = emptyBytes;
		extraPasswordPrompt = emptyBytes;
		extraPassword = emptyBytes;
		shellPromptExpression = "";
		lineBuffer = new ByteStore();
	}

	@Override
	public void setChannelHandler(Object channelHandler) {
		if (channelHandler instanceof ChannelListener)
			listener = (ChannelListener) channelHandler;
		super.setChannelHandler(channelHandler);
	}

	@Override
	public void reset() {
		super.reset();
		resetState();
	}

	@Override
	protected String handleCommand(ConfigCommand command) {
		// Each recognized name returns its value as a string on a get and stores the new value on
		// a set, which returns an empty string. UpdateTerminalSize acts only on a get, so a set of
		// it falls through to the base class.
		if (command.is("ShellPrompt")) {
			if (command.isGet())
				return StringUtil.fromBytes(shellPrompt);
			else
				shellPrompt = StringUtil.toBytes(command.getValue());
		} else if (command.is("ShellPromptExpression")) {
			if (command.isGet())
				return shellPromptExpression;
			else
				shellPromptExpression = command.getValue();
		} else if (command.is("ExtraUserPrompt")) {
			if (command.isGet())
				return StringUtil.fromBytes(extraUserPrompt);
			else
				extraUserPrompt = StringUtil.toBytes(command.getValue());
		} else if (command.is("ExtraUser")) {
			if (command.isGet())
				return StringUtil.fromBytes(extraUser);
			else
				extraUser = StringUtil.toBytes(command.getValue());
		} else if (command.is("ExtraPasswordPrompt")) {
			if (command.isGet())
				return StringUtil.fromBytes(extraPasswordPrompt);
			else
				extraPasswordPrompt = StringUtil.toBytes(command.getValue());
		} else if (command.is("ExtraPassword")) {
			if (command.isGet())
				return StringUtil.fromBytes(extraPassword);
			else
				extraPassword = StringUtil.toBytes(command.getValue());
		} else if (command.is("UpdateTerminalSize") && command.isGet()) {
			if (ptyEnabled)
				resizeTerminal(
						channel,
						termCols,
						termRows,
						termPixels);
		} else if (command.is("StripANSI")) {
			if (command.isGet())
				return isStripAnsi() ? "True" : "False";
			else
				setStripAnsi(command.getBooleanValue());
		} else {
			return super.handleCommand(command);
		}
		return "";
	}

	@Override
	protected void connect() {
		synchronized (lock) {
			try {
				super.connect();
				channel = openChannel("session");
				// The pseudo-terminal is requested before the shell is started on the channel, and
				// the lock is released in finally even if a step throws.
				if (ptyEnabled) {
					requestPty(
							channel,
							getTermType(),
							termCols,
							termRows,
							termPixels,
							StringUtil.fromBytes(termModes));
				}
				requestChannel(
						channel,
						"shell",
						(String) null);
				// waitForPrompt gets suppliers so it reads promptFound and channelClosed as they
				// change; this test matches the one in onData, the only code here that sets
				// promptFound.
				if (shellPrompt.length > 0 || shellPromptExpression != null && shellPromptExpression.length() > 0) {
					waitForPrompt(() -> promptFound, () -> channelClosed);
				}
			} finally {
				unlock();
			}
		}
	}

	@Override
	public void onChannelOpened(int id, String type) {
		if (listener != null)
			listener.channelOpened(id, type);
	}

	@Override
	public void onChannelRequest(int id, String type) {
		if (listener != null)
			listener.channelRequested(id, type);
	}

	@Override
	public void onChannelClosed(int id, String cause) {
		if (listener != null)
			listener.channelClosed(id, cause);
	}

	@Override
	public void onExtendedData(byte[] data) {
		if (listener != null)
			listener.extendedDataReceived(data);
	}

	@Override
	public void onData(byte[] data) {
		if (listener != null)
			listener.dataReceived(data);
		if (shellPrompt.length > 0 || shellPromptExpression != null && shellPromptExpression.length() > 0) {
			lineBuffer.append(data);
			// A user prompt is checked before a password prompt, and promptFound is reassigned
			// only when neither matches, so it can turn false again if a later block does not end
			// with the prompt.
			if (matchesPromptBytes(
					lineBuffer.getBytes(),
					extraUserPrompt))
				send(appendNewline(extraUser));
			else if (matchesPromptBytes(
					lineBuffer.getBytes(),
					extraPasswordPrompt))
				send(appendNewline(extraPassword));
			else
				promptFound = matchesPromptBytes(
						lineBuffer.getBytes(),
						shellPrompt) ||
						matchesPromptRegex(
								lineBuffer.getBytes(),
								shellPromptExpression);
			lineBuffer.consume(data);
		}
	}

	private byte[] appendNewline(byte[] data) {
		String value = StringUtil.fromBytes(data);
		if (!value.endsWith(getLineTerminator()))
			value += getLineTerminator();
		return StringUtil.toBytes(value);
	}

	/**
	 * Tries an exact suffix match, then once more with trailing spaces removed: data "host$   "
	 * against "host$" trims to five bytes and matches. Data made only of spaces is not retried.
	 */
	private boolean matchesPromptBytes(byte[] data, byte[] expectedBytes) {
		if (expectedBytes.length <= 0)
			return false;
		boolean matches = ByteStore.endsWith(
				data,
				expectedBytes);
		if (!matches) {
			int eod = data.length;
			while (eod > 0 && data[eod - 1] == ' ')
				--eod;
			if (eod > 0 && eod < data.length) {
				byte[] buf = new byte[eod];
				System.arraycopy(
						data,
						0,
						buf,
						0,
						eod);
				matches = ByteStore.endsWith(
						buf,
						expectedBytes);
			}
		}
		return matches;
	}

	/**
	 * find matches anywhere in the buffered text, not only at its end, and ignores case.
	 */
	private boolean matchesPromptRegex(byte[] data, String regEx) {
		if (regEx != null && regEx.length() > 0)
			return new RegexPattern(
					regEx,
					Pattern.CASE_INSENSITIVE).find(StringUtil.fromBytes(data));
		return false;
	}
}
