package FenvoZa;

/** A rewrite of one kind of expression node (IF or ISNULL to CASE): matches tells whether transform applies to it. */
public interface NodeTransform {
    /**
     * Call only after matches has returned true for the same node.
     */
    SqlExpression transform(SqlNode node) throws Exception;

    boolean matches(SqlNode node);
}
