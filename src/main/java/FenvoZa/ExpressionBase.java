package FenvoZa;

/** A planner expression node: its value on a row, itself as a condition, and whether it can be evaluated. */
public abstract class ExpressionBase {
   public abstract Object evaluate(EvalContext cntx, ValueProvider provider) throws Exception;

   public abstract ConditionResult toCondition(EvalContext cexecutor) throws Exception;

   public abstract boolean isValid() throws Exception;
}
