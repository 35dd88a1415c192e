package FenvoZa;

/** A rewrite of one kind of expression node (IF to CASE): matches tells whether transform applies to the node. */
public interface NodeTransform {
    SqlExpression transform(SqlNode node) throws Exception;

    boolean matches(SqlNode node);
}
