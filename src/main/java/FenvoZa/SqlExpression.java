package FenvoZa;

/** An expression of a parsed query. */
public interface SqlExpression extends Expression {
    /** Whether the expression stands on its own (depends on no column of the current row). */
    boolean isStandalone();
}
