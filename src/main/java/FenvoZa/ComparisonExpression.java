package FenvoZa;

/** A comparison of a column with a value, as statements built in code make it. */
public class ComparisonExpression extends OperatorExpression {
    public ComparisonExpression(SqlNode left, ComparisonOperator operator, SqlExpression right) {
        super(left, operator, (SqlNode) right);
    }
}
