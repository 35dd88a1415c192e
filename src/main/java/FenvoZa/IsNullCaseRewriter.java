/*
 * Rewrites a single-argument ISNULL call into a CASE expression over "argument IS NULL" that
 * yields 1 or 0. Any alias is carried over. matches must accept a node before transform is
 * applied, because transform casts the node and reads the first argument without checking either.
 */
package FenvoZa;

final class IsNullCaseRewriter implements NodeTransform {

    private static final TokenLiteral ONE =
        new TokenLiteral(new LiteralToken(LiteralType.NUMBER,
                "1"));
    private static final TokenLiteral ZERO =
        new TokenLiteral(new LiteralToken(LiteralType.NUMBER,
                "0"));
    private static final TokenLiteral NULL_LITERAL =
        new TokenLiteral(LiteralToken.nullLiteral());



    @Override
    public SqlExpression transform(SqlNode expr) throws Exception {
        FunctionExpr isNullExpr = (FunctionExpr) expr;
        NodeList<SqlExpression> list = new NodeList<SqlExpression>();
        OperatorExpression isExpr =
            new OperatorExpression((SqlNode)
                isNullExpr.getArguments().get(0), ComparisonOperator.IS, NULL_LITERAL);
        // The leading null fills the first slot of the CASE argument list. The condition comes
        // next, then 1 and finally 0.
        list.add(null);
        list.add(isExpr);
        list.add(ONE);
        list.add(ZERO);
        if (isNullExpr.hasAlias()) {
            return new FunctionExpr("CASE",
                    isNullExpr.getAlias(), list);
        } else {
            return new FunctionExpr("CASE", list);
        }
    }

    @Override
    public boolean matches(SqlNode expr) {
        if (! (expr instanceof FunctionExpr)) {
            return false;
        }
        FunctionExpr isNullExpr = (FunctionExpr) expr;
        // The name is compared ignoring case. Calls with a different argument count are not
        // rewritten.
        return StringUtil.equalsIgnoreCase("ISNULL",
                isNullExpr.getName())
            && 1 == isNullExpr.getArguments().size();
    }

}
