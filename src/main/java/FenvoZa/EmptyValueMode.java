package FenvoZa;

/** What an empty text value of a response becomes: an empty string, or NULL. */
public enum EmptyValueMode {
    EMPTY_STRING, NULL
}
