package FenvoZa;

/** A parse item holding a token. */
public interface ParseItem {
    kub getValue();
}
