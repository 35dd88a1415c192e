/*
 * Rewrites an IIF call into a CASE call whose arguments are a leading null entry followed by IIF's
 * three parameters in order, keeping the alias when one is set.
 */
package FenvoZa;

final class IifCaseRewriter extends ExpressionRewriter
{
	@Override
	public SqlExpression rewrite(NamedExpression node) throws Exception
	{
		if (!PlatformUtils.equalsIgnoreCase("IIF", node.getName()))
			return node;
		SqlCall iifCall = (SqlCall)node;
		SqlList caseArgs = new SqlList();
		caseArgs.add(null);
		caseArgs.add(iifCall.getParameters().get(0));
		caseArgs.add(iifCall.getParameters().get(1));
		caseArgs.add(iifCall.getParameters().get(2));
		if (node.hasAlias())
			return new SqlCall("CASE", iifCall.getAlias(), caseArgs);
		else
			return new SqlCall("CASE", caseArgs);
	}
	
	@Override
	public boolean isIifCall(NamedExpression node)
	{
		if (!(node instanceof SqlCall))
			return false;
		SqlCall call = (SqlCall)node;
		// Only calls with exactly three parameters qualify, which are the three that rewrite
		// copies.
		return PlatformUtils.equalsIgnoreCase("IIF", call.getName()) && 3 == call.getParameters().size();
	}
}
