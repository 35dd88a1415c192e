/*
 * Rewrites an IF call, with its name matched ignoring case, into a CASE call with the same context
 * and arguments after one leading null argument.
 */
package FenvoZa;

final class IfToCaseTransform implements NodeTransform
{
	@Override
	public SqlExpression transform(SqlNode jRoot) throws Exception
	{
		// The cast relies on matches having accepted a SqlCall first.
		SqlCall jIf = (SqlCall)jRoot;
		
		// Modify IF to be CASE
		NodeList<SqlExpression> args = new NodeList<SqlExpression>();
		args.add(null);
		
		for(SqlExpression jChild : jIf.getArguments())
		{
			args.add(jChild);
		}
				
		return new SqlCall("CASE", jIf.getContext(), args);
	}

	@Override
	public boolean matches(SqlNode jRoot)
	{
		return (jRoot instanceof SqlCall) && TextUtil.equalsIgnoreCase("IF", jRoot.getName());
	}
}
