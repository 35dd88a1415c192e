package FenvoZa;

/** Two criteria joined by AND or OR (the form the rewriters build). */
public class LogicalCriteria extends LogicalExpression {
    public LogicalCriteria(Criteria left, LogicalOperator operator, Criteria right) {
        super(operator.name().toUpperCase(), (SqlNode) left, (SqlNode) right);
    }
}
