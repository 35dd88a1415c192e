package FenvoZa;

/** A literal of a built condition or select list. */
public class LiteralExpr extends SqlNode {
    private final Literal literal;

    public LiteralExpr(Literal literal) {
        this.literal = literal;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        return literal.evaluate(context, row);
    }

    @Override
    public String toString() {
        return literal.toString();
    }
}
