package FenvoZa;

/**
 * Where a ThriftOutputStream sends its bytes.
 */
public interface ThriftTransport {

    void write(byte[] b, int off, int len) throws HttpException;

    void finish();
}
