/*
 * Holds the mutable state of one response exchange in public fields. It also keeps two first-in
 * first-out queues: one of integer codes and one of TlsBuffer handlers. Callers append with
 * addCode or addHandler, read the head with peekCode or peekHandler, then drop it with removeCode
 * or removeHandler. The add and remove calls lock on the instance, while peeks and counts do not.
 * close releases the attached streams.
 */
package FenvoZa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class ResponseState {
    public int state = 0;
    
    public int mode = 0;

    public String host = "";
    public String path = "";

    public byte[] data = null;

    public int errorCode = 0;

    public long startTime = 0;
    public long endTime = 0;

    public long bytesRead = 0;
    public long bytesWritten = 0;

    public int retryCount = 0;
    public int maxRetries = 0;

    public byte[] header = null;

    public boolean autoClose = true;
    public boolean chunked = false;
    public boolean keepAlive = false;
    public boolean verbose = true;
    public boolean compressed = false;
    public boolean secure = false;
    public boolean closed = false;
    public boolean ready = false;
    public boolean failed = false;

    public int attempts = 3;
    public int priority = 0;
    public int blockSize = 8;

    public int version = 0;
    public int flags = 0;
    public int options = 0;

    public long deadline = 0;
    public long created = 0;

    public String username = "";
    public String password = "";
    public String realm = "";
    public String token = "";
    public String region = "";
    public String locale = "";

    public OutputStream output = null;
    public InputStream input = null;

    public byte[] signature = null;
    public byte[] nonce = null;
    public byte[] digest = null;

    public RequestContext request = null;

    public SessionContext session = null;

    public Vector entries = new Vector();

    public ProtocolException error = null;

    /**
     * Queue of boxed Integer codes in arrival order; index 0 is the oldest.
     */
    private Vector codes = new Vector();
    private Vector handlers = new Vector();

    public boolean hasCode(int code) {
        // The int is boxed, so contains matches by Integer value equality.
        return codes.contains(code);
    }

    public void addHandler(TlsBuffer handler) {
        synchronized (this) {
            VectorHelper.append(handler, handlers);
        }
    }

    public TlsBuffer peekHandler() {
        // Throws ArrayIndexOutOfBoundsException when the queue is empty, so check handlerCount
        // first.
        return (TlsBuffer) handlers.elementAt(0);
    }

    public void removeHandler() {
        synchronized (this) {
            handlers.removeElementAt(0);
        }
    }

    public int handlerCount() {
        return handlers.size();
    }

    public void addCode(int code) {
        synchronized (this) {
            codes.addElement(code);
        }
    }

    public int peekCode() {
        // Same rule as peekHandler: check codeCount before calling.
        return ((Integer) codes.elementAt(0)).intValue();
    }

    public void removeCode() {
        synchronized (this) {
            codes.removeElementAt(0);
        }
    }

    public int codeCount() {
        return codes.size();
    }

    /**
     * Output is flushed even when autoClose is false, so buffered bytes reach a stream that is
     * left open; every IOException is swallowed.
     */
    public void close() {
        if (output != null) {
            try {
                output.flush();
            } catch (IOException ioe) {
            }

            if (autoClose) {
                try {
                    output.close();
                } catch (IOException ioe) {
                }
            }

            // Clearing the reference makes a second close call do nothing for this stream.
            output = null;
        }

        if (input != null) {
            if (autoClose) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }

            input = null;
        }
    }
}
