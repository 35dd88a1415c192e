package FenvoZa;

/**
 * Evaluates the condition and returns the value of the second expression
 * only if the condition holds.
 */
public final class ConditionalNode extends ExpressionBase
{

   public static final Object EMPTY = new Object();
   private final ExpressionBase condition;
   private final ExpressionBase ifTrue;

   public ConditionalNode(ExpressionBase condition, ExpressionBase ifTrue) {
      this.condition = condition;
      this.ifTrue = ifTrue;
   }

   public ExpressionBase getCondition() {
      return condition;
   }

   public ExpressionBase getIfTrue() {
      return ifTrue;
   }

   /**
    * 
    * @return the value of ifTrue, or {@link ConditionalNode#EMPTY} if the condition does not hold
    * @throws Exception 
    */
   @Override
   public Object evaluate(EvalContext cntx, ValueProvider provider) throws Exception {
       final Object c = condition.evaluate(cntx, provider);
       if (c instanceof Boolean && ((Boolean)c).booleanValue()) {
          return ifTrue.evaluate(cntx, provider);
       } else if (cntx.getTypeConverter().toBoolean(c, false)) {
          return ifTrue.evaluate(cntx, provider);
       }
       return EMPTY;
   }

   @Override
   public ConditionResult toCondition(EvalContext cexecutor) throws Exception {
      return ifTrue.toCondition(cexecutor);
   }

   @Override
   public boolean isValid() throws Exception{
	 return condition !=null && ifTrue != null && condition.isValid() && ifTrue.isValid();
	 }

}
