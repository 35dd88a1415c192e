package FenvoZa;

/** The direction of an ORDER BY item. */
public enum SortDirection {
    /**
     * Declaration order sets the ordinals: Asc is 0, Desc is 1.
     */
    Asc, Desc
}
