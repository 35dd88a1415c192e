/*
 * AVG aggregate whose evaluate returns the first argument converted to a number, defaulting to 0,
 * or returns 0 when there are no arguments.
 */
package FenvoZa;

public class AvgFunction extends FunctionBaseAggregate
{
	public AvgFunction(boolean distinct)
	{
		super("AVG", -99, distinct);
	}
	
	@Override
	public Object evaluate(EvaluationContext qc, Object[] args) throws Exception
	{
		Object result = 0;
		if(args != null && args.length > 0)
		{
			result = converter.toNumber(args[0], 0d);
		}
		return result;
	}
}
