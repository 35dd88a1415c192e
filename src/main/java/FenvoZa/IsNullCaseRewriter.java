package FenvoZa;

final class IsNullCaseRewriter implements vfc {

    private static final TokenLiteral ONE =
        new TokenLiteral(new kub(LiteralType.NUMBER,
                "1"));
    private static final TokenLiteral ZERO =
        new TokenLiteral(new kub(LiteralType.NUMBER,
                "0"));
    private static final TokenLiteral NULL_LITERAL =
        new TokenLiteral(kub.g());



    @Override
    public asb a(brb expr) throws Exception {
        csb isNullExpr = (csb) expr;
        arb list = new arb();
        rrb isExpr =
            new rrb((asb)
                isNullExpr.o().get(0), wmb.IS, NULL_LITERAL);
        list.add(null);
        list.add(isExpr);
        list.add(ONE);
        list.add(ZERO);
        if (isNullExpr.m()) {
            return new csb("CASE",
                    isNullExpr.d(), list);
        } else {
            return new csb("CASE", list);
        }
    }

    @Override
    public boolean b(brb obj) {
        if (! (obj instanceof csb)) {
            return false;
        }
        csb caseExpr = (csb) obj;
        return StringUtil.equalsIgnoreCase("ISNULL",
                caseExpr.c())
            && 1 == caseExpr.o().size();
    }

}
