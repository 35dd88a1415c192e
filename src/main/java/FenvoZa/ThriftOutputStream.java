/*
 * Output stream that forwards writes to a ThriftTransport, rethrowing its HttpException through
 * the inherited wrap, and passes finish through to the transport.
 */
package FenvoZa;

import java.io.IOException;

public class ThriftOutputStream extends WrappingOutputStream {

    private final ThriftTransport delegate;

    public ThriftOutputStream(ThriftTransport t) {
        delegate = t;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            delegate.write(b, off, len);
        } catch (HttpException x) {
            throw wrap(x);
        }
    }

    public ThriftTransport getDelegate() {
        return delegate;
    }

    public void finish() {
        delegate.finish();
    }

}
