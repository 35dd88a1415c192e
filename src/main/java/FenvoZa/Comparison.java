package FenvoZa;

/** left operator right, in a query built in code. */
public class Comparison extends OperatorExpression implements Condition {
    public Comparison(ValueExpression left, ComparisonOperator operator, ValueExpression right) {
        super((SqlNode) left, operator, (SqlNode) right);
    }
}
