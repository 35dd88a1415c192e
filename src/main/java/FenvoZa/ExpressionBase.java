package FenvoZa;

/** A planner expression node: its value on a row, its type, itself as a condition, and whether it can be evaluated. */
public abstract class ExpressionBase {
   public abstract Object evaluate(EvalContext cntx, ValueProvider provider) throws Exception;

   /** The node as a condition; null for a node that is no condition of its own (a value). */
   public ConditionResult toCondition(EvalContext cexecutor) throws Exception {
      return null;
   }

   public boolean isValid() throws Exception {
      return true;
   }

   /** The type of the node's values; text unless the node knows better (as SqlNode.resolveType). */
   public TypeInfo getTypeInfo(EvaluationContext cntx) throws Exception {
      return new TypeInfo(12, 0, 0, 0);
   }

   /** Whether the value is the same on every row. */
   public boolean isConstant() throws Exception {
      return false;
   }
}
