package FenvoZa;

/** A list of values (the right side of IN) of a statement built in code. */
public class ExpressionListValue extends SqlNode {
    private final SqlExpression[] items;

    public ExpressionListValue(SqlExpression[] items) {
        this.items = items;
    }

    public SqlExpression[] getItems() {
        return items;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) {
        return null;
    }
}
