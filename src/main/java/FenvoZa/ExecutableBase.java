/*
 * Runs one command or shell over an SSH session channel on top of BaseSession. It holds the
 * command, pty settings and standard input, collects stdout and stderr in separate buffers, and
 * tracks the finished, closed and exit-status state. open registers with the ActionRecorder and
 * opens the channel, and sendRequests reopens the channel if needed. The data callbacks fill the
 * buffers, and release and onChannelClosed read the exit status before the channel goes. reset
 * clears the per-run state so the same object can run again.
 */
package FenvoZa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import org.apache.sshd.client.channel.ClientChannel;

/**
 * A session channel of the SSH client (ActionRecorder) that runs one command or shell: it keeps the terminal
 * settings, the command, standard input, what the channel outputs and its exit status. The two sets of names
 * that its subclasses use (async/asyncMode, send/write, getTerminalWidth/getColumns...) reach the same state.
 */
public class ExecutableBase extends BaseSession {
    public static final byte[] EMPTY_BYTES = Defaults.EMPTY_BYTES;
    protected ClientChannel channel;
    protected ActionRecorder client;
    /**
     * open sets both client and session to the same recorder.
     */
    protected ActionRecorder session;
    /**
     * setAsync always sets both flags together.
     */
    protected boolean async;
    protected boolean asyncMode;
    protected String requestId;
    protected ProtocolException lastError;
    protected InputStream stdIn;
    protected String stdInFileName = "";
    protected long bytesSent;
    private String command;
    private boolean requestPty;
    private String terminalType = "vt100";
    private int columns = 80;
    private int rows = 24;
    private int pixelWidth;
    private boolean echo = true;
    private byte[] terminalModes = EMPTY_BYTES;
    private boolean interrupted, finished, promptMatched, closed;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
    private String result = "";
    /**
     * Stays -1 until the channel reports a status; getExitStatus caches it here so it survives
     * release.
     */
    private int exitStatus = -1;

    public ExecutableBase(String command) {
        super(null, "session", "");
        this.command = command;
    }

    public String getCommand() { return command; }
    public void setCommand(String value) { command = value; }
    public void setAsync(boolean value) { async = asyncMode = value; }
    public void setRequestPty(boolean value) { requestPty = value; }
    public boolean isPtyRequested() { return requestPty; }
    public void setTerminalType(String value) { terminalType = value; }
    public String getTerminalType() { return terminalType; }
    public void setColumns(int value) { columns = value; }
    public int getColumns() { return columns; }
    public int getTerminalWidth() { return columns; }
    public void setRows(int value) { rows = value; }
    public int getRows() { return rows; }
    public int getTerminalHeight() { return rows; }
    public int getPixelWidth() { return pixelWidth; }
    public int getTerminalResolution() { return pixelWidth; }
    public void setEcho(boolean value) { echo = value; }
    public void setTerminalModes(byte[] value) { terminalModes = value; }
    public void setInterrupted(boolean value) { interrupted = value; }
    public boolean isInterrupted() { return interrupted; }
    public void setFinished(boolean value) { finished = value; }
    public boolean isFinished() { return finished; }
    public boolean isPromptMatched() { return promptMatched; }
    public void setPromptMatched(boolean value) { promptMatched = value; }
    public void setResult(String value) { result = value; }
    public String getResult() { return result; }
    public void setStdIn(InputStream value) { stdIn = value; }
    public String getStdInFile() { return stdInFileName; }
    public void setStdInFile(String value) { stdInFileName = value; }
    public ByteArrayOutputStream getOutput() { return output; }
    public ByteArrayOutputStream getErrorOutput() { return errorOutput; }
    public boolean isClosed() { return closed; }

    /** The pty modes: the ones set, or else ECHO (opcode 53) as setEcho says. */
    public byte[] getTerminalModes() {
        // Without explicit modes, one ECHO entry is built: opcode 53, then a four-byte big-endian
        // value (0 or 1), then 0 to end the list. With echo on this gives {53,0,0,0,1,0}.
        return terminalModes.length > 0 ? terminalModes : new byte[] { 53, 0, 0, 0, (byte) (echo ? 1 : 0), 0 };
    }

    /** The exit status the command reported, or -1 before the channel has closed. */
    public int getExitStatus() {
        // The channel reports null until the remote side sends a status; the last value seen is
        // kept after channel is set to null.
        if (channel != null && channel.getExitStatus() != null)
            exitStatus = channel.getExitStatus();
        return exitStatus;
    }

    public String getLineEnding() {
        // Without a client the line ending is a plain newline.
        return client != null ? client.getLineTerminator() : "\n";
    }

    public void reset() {
        // state and error are inherited. Command and terminal settings are kept; only the run's
        // results, flags and buffers are cleared.
        state = 0;
        error = lastError = null;
        requestId = null;
        promptMatched = closed = finished = false;
        exitStatus = -1;
        output.reset();
        errorOutput.reset();
        result = "";
    }

    /** Registers the session with the client and opens its channel. */
    @Override
    public void open(ActionRecorder recorder) {
        super.open(recorder);
        // The recorder fields are set before openChannel, which receives this session as its
        // handler.
        client = session = recorder;
        closed = false;
        channel = recorder.openChannel("session", this);
    }

    /** Opens the channel if that is not done yet; subclasses then send their requests. */
    public void sendRequests(ActionRecorder recorder) {
        // A released (null) or closed channel is reopened; an open channel is reused.
        if (channel == null || closed)
            open(recorder);
    }

    public void copyFrom(BaseSession source) {
        if (source instanceof ExecutableBase) {
            ExecutableBase s = (ExecutableBase) source;
            // Only the command and terminal settings are copied; run state, buffers and channel
            // stay. A source of another type copies nothing.
            command = s.command;
            requestPty = s.requestPty;
            terminalType = s.terminalType;
            columns = s.columns;
            rows = s.rows;
            pixelWidth = s.pixelWidth;
            echo = s.echo;
            terminalModes = s.terminalModes;
        }
    }

    public void attach(BaseSession source) {
        // The session link is made first, then the settings are copied.
        attachSession(source);
        copyFrom(source);
    }

    /** One step of work: handle what has arrived. */
    public void poll() {
        // Does nothing until open has set the client.
        if (client != null)
            client.waitForData();
    }

    public void execute() {
        poll();
    }

    public void finish() {
        // finished is set before release, which reads the exit status and closes the channel at
        // once.
        setFinished(true);
        release();
    }

    public void write(byte[] data, int offset, int length) {
        // Needs open to have run first; before that, client is null.
        client.send(channel, data, offset, length);
    }

    public void send(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public void send(byte[] data) {
        write(data, 0, data.length);
    }

    public void sendEof() {
        try {
            // Closing the channel's inverted input stream sends EOF to the remote command. A
            // failure becomes a ProtocolException with code 305.
            channel.getInvertedIn().close();
        } catch (IOException e) {
            throw new ProtocolException(e, 305, "Could not send EOF: " + e.getMessage());
        }
    }

    public void closeChannel() throws ProtocolException {
        try {
            if (channel != null)
                channel.close(false).await(Duration.ofSeconds(10));
        } catch (IOException e) {
            throw new ProtocolException(e, 305, "Could not close the channel: " + e.getMessage());
        }
    }

    /** Closes the channel and lets go of it, keeping its exit status. */
    public void release() {
        // The status is read before the channel reference is dropped, or it would be lost.
        getExitStatus();
        if (channel != null)
            channel.close(true);
        channel = null;
    }

    public void onStdout(byte[] data) {
        output.write(data, 0, data.length);
    }

    public void onStderr(byte[] data) {
        errorOutput.write(data, 0, data.length);
    }

    /** Channel data: the buffer holds the bytes. */
    public void onChannelData(TlsBuffer s) {
        onStdout(s.readBytes());
    }

    /** Extended data: a 16-bit type code (1 = stderr), then the bytes. */
    public void onExtendedData(TlsBuffer s) {
        // The type code is read and discarded, so any extended data goes to errorOutput.
        s.readInt();
        onStderr(s.readBytes());
    }

    public void onChannelClosed() {
        // The exit status is captured before the session is marked closed.
        getExitStatus();
        closed = true;
    }
}
