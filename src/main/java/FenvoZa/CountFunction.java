package FenvoZa;

class CountFunction extends FunctionBaseAggregate
{
	public CountFunction(boolean distinct)
	{
		super("COUNT", 4, distinct);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception
	{
		return 1;
	}
}
