/*
 * COUNT aggregate with INTEGER result type whose per-row evaluate always returns 1.
 */
package FenvoZa;

import java.sql.Types;

class CountFunction extends FunctionBaseAggregate
{
	public CountFunction(boolean distinct)
	{
		super("COUNT", Types.INTEGER, distinct);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception
	{
		return 1;
	}
}
