package FenvoZa;

/**
 * A byte writer.
 */
interface ita {
    void c(byte[] data, int len) throws vla;

    /** Flushes. */
    void i() throws vla;

    /** Finishes, closing the underlying stream if close is set. */
    void c(boolean close) throws vla;
}
