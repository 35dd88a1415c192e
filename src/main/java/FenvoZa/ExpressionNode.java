package FenvoZa;

/** A node of an expression evaluated on a row. */
public interface ExpressionNode {
    SqlValue evaluate(RowContext row) throws Exception;
}
