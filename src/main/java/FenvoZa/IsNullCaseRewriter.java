package FenvoZa;

final class IsNullCaseRewriter implements NodeTransform {

    private static final lub ONE =
        new lub(new LiteralToken(mub.NUMBER,
                "1"));
    private static final lub ZERO =
        new lub(new LiteralToken(mub.NUMBER,
                "0"));
    private static final lub NULL_LITERAL =
        new lub(LiteralToken.nullLiteral());



    @Override
    public SqlExpression transform(SqlNode expr) throws Exception {
        FunctionExpr isNullExpr = (FunctionExpr) expr;
        NodeList<SqlExpression> list = new NodeList<SqlExpression>();
        OperatorExpression isExpr =
            new OperatorExpression((SqlNode)
                isNullExpr.getArguments().get(0), ComparisonOperator.IS, NULL_LITERAL);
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
        return xif.m("ISNULL",
                isNullExpr.getName())
            && 1 == isNullExpr.getArguments().size();
    }

}
