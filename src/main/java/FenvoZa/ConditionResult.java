package FenvoZa;

/** A planner expression node as a condition. */
public interface ConditionResult extends Condition {
}
