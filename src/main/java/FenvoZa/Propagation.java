package FenvoZa;

/** How a column's values are carried to the columns the joins make equal to it. */
public enum Propagation {
    /** The allowed values themselves are carried. */
    ValuePropagation
}
