package FenvoZa;

/** A node of an expression evaluated on a row. */
public interface ExpressionNode {
    SqlValue evaluate(RowContext row) throws Exception;

    /** Whether the node is bound to what it reads (a node is, unless it says otherwise). */
    default boolean isResolved() {
        return true;
    }
}
