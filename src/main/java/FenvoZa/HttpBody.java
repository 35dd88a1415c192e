/*
 * Holds an HTTP body and its headers. The body is either a connection source that is read lazily,
 * and decompressed if it is flagged, or bytes set directly. setSource clears any cached bytes.
 * setBody and setHeaders first reset all state, including headers, when a source is set.
 * bodyPresent is true only when the body is non-empty and at least one header exists.
 */
package FenvoZa;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class HttpBody {

    private Object source = null;

    private HeaderList headers = new HeaderList();

    private byte[] body = null;

    private String encoding = "";

    private boolean bodyPresent = false;

    private boolean compressed = false;

    private void reset() {
        source = null;
        body = null;
        headers.clear();
        bodyPresent = false;
        encoding = "";
    }

    /**
     * IOException becomes ProtocolException 4001. The returned stream is owned by the caller, who
     * must close it.
     */
    public InputStream openStream() throws ProtocolException {
        try {
            if (compressed)
                return new DecompressingStream(HttpConnection.openStream(source));

            return HttpConnection.openStream(source);
        } catch (IOException e) {
            throw new ProtocolException(4001, "Cannot obtain HTTP request input stream;");
        }
    }

    private void readBody() throws ProtocolException {
        try (InputStream in = openStream()) {

            ByteStore buffer = new ByteStore();

            byte[] k = new byte[4096];
            int n = 0;

            // Copies the data in 4096-byte chunks until read returns 0 or -1.
            while ((n = in.read(k, 0, k.length)) > 0) {
                buffer.write(k, 0, n);
            }

            body = buffer.toByteArray();

        } catch (IOException e) {
            throw new ProtocolException(305, "Cannot read data from HTTP request.");
        }
    }

    /**
     * The source is read once, and later calls return the cached array. With neither a body nor a
     * source, it returns the shared EMPTY_BODY.
     */
    public byte[] getBody() throws ProtocolException {
        if (body == null) {
            if (source == null)
                return Defaults.EMPTY_BODY;
            readBody();
        }
        return body;
    }

    public HeaderList getHeaders() {
        return headers;
    }

    /**
     * Clears cached bytes so the next getBody reads from the new source, but keeps the current
     * headers.
     */
    public void setSource(Object source, boolean compressed) {
        this.source = source;
        this.compressed = compressed;
        body = null;
    }

    public void setBody(byte[] value) {
        if (source != null)
            reset();
        // An empty array is stored as null, so getBody treats it like no body.
        body = (value == null || value.length == 0) ? null : value;
        bodyPresent = (body != null) && (body.length > 0) && (headers.entries().size() > 0);
    }

    public void setHeaders(Vector vec) {
        if (source != null)
            reset();
        headers.clear();
        if (vec != null) {
            for (int i = 0; i < vec.size(); i++) {
                Header h = (Header) vec.get(i);
                headers.add(h.getName(), h.getValue());
            }
        }
        bodyPresent = (body != null) && (body.length > 0) && (headers.entries().size() > 0);
    }
}
