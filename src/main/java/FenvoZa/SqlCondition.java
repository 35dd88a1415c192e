package FenvoZa;

/** A condition as the planner reads it (ConditionExpression): its operand. */
public interface SqlCondition {
    SqlNode getOperand();
}
