/*
 * Holds a two-operand AND or OR, or a NOT whose right operand is null, and evaluates it in
 * three-valued logic with null as unknown; transform rewrites both children before the node
 * itself.
 */
package FenvoZa;

import java.util.function.UnaryOperator;

/** A logical condition: operand AND right, operand OR right, or NOT operand (right is null), in three-valued logic. */
public class LogicalExpression extends ConditionExpression {
    private final String operator;
    private SqlNode operand;
    private SqlNode right;

    public LogicalExpression(String operator, SqlNode operand, SqlNode right) {
        this.operator = operator;
        this.operand = operand;
        this.right = right;
    }

    /** "AND", "OR" or "NOT". */
    public String getOperator() {
        return operator;
    }

    /** The condition under NOT, or the left operand. */
    @Override
    public SqlNode getOperand() {
        return operand;
    }

    @Override
    public SqlNode getInner() {
        // A NOT exposes the negated condition, while AND and OR return the node itself.
        return right == null ? operand : this;
    }

    public SqlNode getLeft() {
        return operand;
    }

    public SqlNode getRight() {
        return right;
    }

    @Override
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        operand = apply(operand, f);
        right = apply(right, f);
        return f.apply(this);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        Boolean a = OperatorExpression.truth(operand.evaluate(context, row));
        if (right == null) {
            return a == null ? null : !a;
        }
        boolean and = "AND".equals(operator);
        // Short-circuits when the left value alone decides the result (false for AND, true for
        // OR), so the right operand is not evaluated.
        if (a != null && a != and) {
            return a;
        }
        Boolean b = OperatorExpression.truth(right.evaluate(context, row));
        // Otherwise a deciding right value wins; failing that, any unknown gives null, else both
        // sides agree: AND of null and false gives false, AND of null and true gives null.
        return b != null && b != and ? b : a == null || b == null ? null : and;
    }

    @Override
    public String toString() {
        return right == null ? "NOT (" + operand + ")" : "(" + operand + " " + operator + " " + right + ")";
    }
}
