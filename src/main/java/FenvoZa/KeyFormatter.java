package FenvoZa;

/** Writes a key value as the text of a literal. */
public interface KeyFormatter {
    String format(Object value);
}
