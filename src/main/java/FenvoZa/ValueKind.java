package FenvoZa;

/** The kind of a literal's value: NULL, a NUMBER, or OTHER (text, date, boolean). */
public enum ValueKind {
    NULL, NUMBER, OTHER
}
