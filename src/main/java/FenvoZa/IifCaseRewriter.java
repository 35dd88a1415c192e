package FenvoZa;

final class IifCaseRewriter extends ExpressionRewriter
{
	@Override
	public SqlExpression rewrite(NamedExpression a_e) throws Exception
	{
		if (!PlatformUtils.equalsIgnoreCase("IIF", a_e.getName()))
			return a_e;
		SqlCall iifFn_ = (SqlCall)a_e;
		SqlList params_new_ = new SqlList();
		params_new_.add(null);
		params_new_.add(iifFn_.getParameters().get(0));
		params_new_.add(iifFn_.getParameters().get(1));
		params_new_.add(iifFn_.getParameters().get(2));
		if (a_e.hasAlias())
			return new SqlCall("CASE", iifFn_.getAlias(), params_new_);
		else
			return new SqlCall("CASE", params_new_);
	}
	
	@Override
	public boolean isIifCall(NamedExpression a_e)
	{
		if (!(a_e instanceof SqlCall))
			return false;
		SqlCall fn_ = (SqlCall)a_e;
		return PlatformUtils.equalsIgnoreCase("IIF", fn_.getName()) && 3 == fn_.getParameters().size();
	}
}
