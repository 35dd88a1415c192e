package FenvoZa;

/** left operator right, in a query built in code. */
public class Comparison extends ComparisonExpression implements Condition {
    /** 1 = 0: a WHERE no row passes. */
    public static final Comparison ALWAYS_FALSE = new Comparison(new LiteralExpression(1), ComparisonOperator.EQUAL,
            null, new LiteralExpression(0), null);

    public Comparison(ValueExpression left, ComparisonOperator operator, ValueExpression right) {
        super((SqlNode) left, operator, (SqlNode) right);
    }

    /** A parsed comparison; the grammar has no quantifier (ANY/ALL) nor modifiers, which are null. */
    public Comparison(Expression left, ComparisonOperator operator, Object quantifier, Expression right,
            Object modifiers) {
        super((SqlNode) left, operator, (SqlNode) right);
    }

    public Expression getLeft() {
        return getLeftOperand();
    }

    public Expression getRight() {
        return getRightOperand();
    }

    public Object getQuantifier() {
        return null;
    }

    public Object getModifiers() {
        return null;
    }
}
