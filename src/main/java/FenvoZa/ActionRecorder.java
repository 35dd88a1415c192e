package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import org.apache.sshd.client.channel.ClientChannel;

/**
 * The SSH client at channel level: each session (ExecutableBase) gets its own channel, the requests are sent for
 * it, and pumping hands its data, stderr and close to it. It records the events the sessions report.
 */
public class ActionRecorder extends SshConnection implements ProtocolLog {
	/** What the sessions take as their handle; the owner may set it. */
	public Object context;
	private final List<BaseSession> sessions = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private int lastRequestId;

	public ActionRecorder() {
		super(null, null);
	}

	public Object getRegistryKey() {
		return "ssh@" + System.identityHashCode(this);
	}

	public void attach(BaseSession session, Object[] args) {
		sessions.add(session);
	}

	public List<BaseSession> getSessions() {
		return sessions;
	}

	/** The lines recorded for errors, stderr, completions and debug output. */
	public List<String> getEvents() {
		return events;
	}

	ClientChannel openChannel(String type, ExecutableBase owner) {
		return openChannel(type, (Object) owner);
	}

	void send(ClientChannel ch, byte[] data, int off, int len) {
		send((Object) ch, data, off, len);
	}

	public void requestPty(ExecutableBase s, String term, int cols, int rows, int pixels, String modes) {
		requestPty(s.channel, term, cols, rows, pixels, modes);
	}

	public void requestPty(ExecutableBase s, String term, int cols, int rows, int pixels, byte[] modes) {
		requestPty(s.channel, term, cols, rows, pixels, StringUtil.fromBytes(modes));
	}

	public void sendRequest(SessionBase s, String type, String data) {
		requestChannel(((ExecutableBase) s).channel, type, data);
	}

	public synchronized String nextRequestId() {
		return "" + (++lastRequestId);
	}

	public void waitForData() {
		pump();
	}

	public void processIncoming() {
		pump();
	}

	@Override
	protected void dispatch(Object owner, int kind, byte[] data) {
		if (!(owner instanceof ExecutableBase)) {
			super.dispatch(owner, kind, data);
			return;
		}
		ExecutableBase s = (ExecutableBase) owner;
		if (kind == 0)
			s.onChannelData(new TlsBuffer(data));
		else if (kind == 1) {
			byte[] b = new byte[data.length + 2];
			b[1] = 1;
			System.arraycopy(data, 0, b, 2, data.length);
			s.onExtendedData(new TlsBuffer(b));
		} else
			s.onChannelClosed();
	}

	public void reportError(String requestId, int code, String message) {
		events.add("error " + requestId + " " + code + " " + message);
	}

	public void fireError(String requestId, int code, String message) {
		reportError(requestId, code, message);
	}

	public void reportComplete(String requestId, int code, String message, int exitStatus) {
		events.add("complete " + requestId + " " + code + " " + message + " exit " + exitStatus);
	}

	public void fireCompleted(String requestId, int code, String message, int exitStatus) {
		reportComplete(requestId, code, message, exitStatus);
	}

	/** Stderr of a shell: kept with the session's error output. */
	public void reportStderr(String requestId, ShellChannelHandler h, byte[] data) {
		h.getErrorOutput().write(data, 0, data.length);
		events.add("stderr " + requestId + " " + data.length);
	}

	public void logDebug(String message) {
		events.add("debug " + message);
	}
}
