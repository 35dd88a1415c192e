package FenvoZa;

/** A WHERE or HAVING condition node: a predicate (OperatorExpression) or a logical condition (ConditionExpression). */
public interface Criteria extends SqlExpression {
}
