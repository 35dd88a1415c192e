package FenvoZa;

/**
 * A byte reader.
 */
interface ByteInput {
    /** @return the next byte, or -1 at the end */
    int read() throws EncodingException;

    /** Reads at most len bytes into data from index 0; @return the count, or -1 at the end */
    int read(byte[] data, int len) throws EncodingException;

    /** @return true when the reader is ready */
    boolean isReady();
}
