/*
 * Aggregate named MAX whose evaluate returns the first argument, or null when there are no
 * arguments.
 */
package FenvoZa;

class MaxFunction extends FunctionBaseAggregate {
	public MaxFunction(boolean a_distinct)
	{
		super("MAX", -99, a_distinct);
	}

	@Override
	public Object evaluate(EvaluationContext rt, Object[] params) throws Exception
	{
		if (params != null && params.length > 0)
			return params[0];
		else
			return null;
	}
}
