package FenvoZa;

/** An expression node that is a row source of a query (a subquery). */
public interface SourceExpression extends ExpressionNode {
}
