package FenvoZa;

/** Two conditions joined by AND or OR, in a query built in code. */
public class CompoundCondition extends LogicalExpression implements Condition {
    public CompoundCondition(Condition left, LogicalOperator operator, Condition right) {
        super(operator.name().toUpperCase(), (SqlNode) left, (SqlNode) right);
    }
}
