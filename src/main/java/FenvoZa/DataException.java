package FenvoZa;

/**
 * Thrown when the input of a decoder is not valid.
 */
public class DataException extends StreamIOException {
    public DataException(String message) {
        super(message);
    }
}
