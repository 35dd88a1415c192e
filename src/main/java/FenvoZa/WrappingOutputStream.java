package FenvoZa;

import java.io.IOException;

/**
 * An output stream over a component that fails with HttpException; single bytes go through write(byte[],int,int).
 */
public abstract class WrappingOutputStream extends ResponseOutputStream {

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    protected IOException wrap(HttpException x) {
        return new IOException(x.getMessage(), x);
    }
}
