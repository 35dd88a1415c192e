package FenvoZa;

/**
 * This exception is thrown if corrupted data is encountered during decompression.
 */
public class CorruptDataException extends DataException {
    /**
     * Creates a new instance of the <code>CorruptDataException</code> class.
     */
    public CorruptDataException() {
        super("Compressed data is corrupt");
    }
}
