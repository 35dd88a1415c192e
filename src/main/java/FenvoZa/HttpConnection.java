package FenvoZa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class HttpConnection {

    /**
     * Opens the body source of a message: an InputStream itself, a byte[] or a File.
     */
    static InputStream openStream(Object source) throws IOException {
        if (source instanceof InputStream)
            return (InputStream) source;
        if (source instanceof byte[])
            return new ByteArrayInputStream((byte[]) source);
        if (source instanceof File)
            return new FileInputStream((File) source);
        throw new IOException("Unsupported body source: " + source);
    }
}
