package FenvoZa;

/** A condition of WHERE, ON or HAVING: a predicate (OperatorExpression) or AND/OR/NOT (LogicalExpression). */
public abstract class ConditionExpression extends SqlNode implements ConditionExpr, SqlCondition {
    /** The operand the condition applies to: a predicate's right operand, the condition under NOT, AND's left side. */
    public abstract SqlNode getOperand();

    /** The condition itself with a NOT taken off: the condition under NOT, else this condition. */
    public SqlNode getInner() {
        return this;
    }
}
