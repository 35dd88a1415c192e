package FenvoZa;

/** The direction of an ORDER BY item built in code. */
public enum SortOrder {
    Asc, Desc
}
