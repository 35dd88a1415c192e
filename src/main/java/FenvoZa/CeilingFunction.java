package FenvoZa;

import java.sql.Types;

/**
 * Scalar function that rounds a numeric value up to the next integral value.
 *
 * <p>This function accepts a single numeric argument and returns the smallest integral value that
 * is not less than the input. Null input propagates as null.</p>
 */
public class CeilingFunction extends ScalarFunction
{
  /**
   * Creates the CEILING function descriptor.
   */
  public CeilingFunction()
  { super("CEILING", Types.INTEGER, 1, 0xFF); }

  /** {@inheritDoc} */
  @Override
  public Object evaluate(EvaluationContext context, Object[] args) throws Exception
  {
    checkArgs(args);
    if (isNull(args[0]))
      return null;
    // The converter is given 0.0 as its fallback value. Example: 2.1 gives 3.0 and -1.5 gives -1.0
    // before the result is converted back.
    double value = converter.toDouble(args[0], 0.0d);
    return converter.convert(Double.valueOf(Math.ceil(value)), 0);
  }
}
