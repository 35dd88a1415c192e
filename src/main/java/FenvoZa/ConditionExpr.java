package FenvoZa;

/** ConditionExpression's interface under the name the planner uses. */
public interface ConditionExpr extends Criteria {
}
