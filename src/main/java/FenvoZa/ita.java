package FenvoZa;

/**
 * A byte writer.
 */
interface ita {
    void c(byte[] data, int len) throws EncodingException;

    /** Flushes. */
    void i() throws EncodingException;

    /** Finishes, closing the underlying stream if close is set. */
    void c(boolean close) throws EncodingException;
}
