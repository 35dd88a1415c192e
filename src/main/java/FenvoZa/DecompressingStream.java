package FenvoZa;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads a compressed HTTP body: gzip when it starts with the gzip magic, else zlib (deflate).
 */
public class DecompressingStream extends FilterInputStream {

    public DecompressingStream(InputStream in) throws IOException {
        super(open(new BufferedInputStream(in)));
    }

    private static InputStream open(InputStream in) throws IOException {
        in.mark(2);
        boolean gzip = in.read() == 0x1F && in.read() == 0x8B;
        in.reset();
        return gzip ? new GZIPInputStream(in) : new InflaterInputStream(in);
    }
}
