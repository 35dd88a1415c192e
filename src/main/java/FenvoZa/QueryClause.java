package FenvoZa;

/** The clause a condition comes from. */
public enum QueryClause {
    Where, Having
}
