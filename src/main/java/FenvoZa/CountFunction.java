package FenvoZa;

class CountFunction extends SqlFunction
{
	public CountFunction(boolean distinct)
	{
		super("COUNT", 4, distinct);
	}

	@Override
	public Object evaluate(EvalContext jEvalHandler, Object[] args) throws Exception
	{
		return 1;
	}
}
