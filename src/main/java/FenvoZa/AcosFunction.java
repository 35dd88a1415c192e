/*
 * Computes SQL ACOS of one argument, returning null for null or out-of-range input.
 */
package FenvoZa;

import java.sql.Types;

public class AcosFunction
  extends SqlFunction
{
  public AcosFunction()
  {
    super("ACOS", Types.DOUBLE, 1, 1);
  }
  
  @Override
  public Object evaluate(EvaluationContext evaluator, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    // The -2.0 fallback lies outside [-1, 1], so it yields null.
    float val = Converters.toFloat(args[0], -2.0F);
    if ((-1.0F > val) || (val > 1.0F)) {
      return null;
    }
    return toResult(Math.acos(val));
  }
}
