package FenvoZa;

/** NodeTransform of the IIF rewrite: isIifCall tells whether rewrite applies to the node. */
public interface ExpressionRewriter {
    SqlExpression rewrite(NamedExpression node) throws Exception;

    boolean isIifCall(NamedExpression node);
}
