package FenvoZa;

/**
 * A byte writer.
 */
interface ByteOutput {
    void write(byte[] data, int len) throws EncodingException;

    /** Flushes. */
    void flush() throws EncodingException;

    /** Finishes, closing the underlying stream if close is set. */
    void finish(boolean close) throws EncodingException;
}
