package FenvoZa;

/** The kind of a JOIN. */
public enum TokenType {
    INNER, LEFT, RIGHT, FULL, CROSS, LEFT_SEMI
}
