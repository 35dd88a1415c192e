package FenvoZa;

/** A parse item holding a token. */
public interface ParseItem {
    LiteralToken getValue();
}
