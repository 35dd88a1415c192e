/*
 * Pairs a literal value with an operator and a sort-column condition. It is never ignorable, and
 * its column comes from the condition only when that condition is also a ComparisonExpr.
 */
package FenvoZa;

/** value <op> column: one value of a pushdown compared with its key condition's column. */
public class EqualityExpr implements ComparisonExpr {
    private final LiteralExpr value;
    private final SortColumn condition;
    private final ComparisonOperator operator;
    private QuerySession session;

    public EqualityExpr(LiteralExpr value, SortColumn condition, ComparisonOperator operator) {
        this.value = value;
        this.condition = condition;
        this.operator = operator;
    }

    public void setSession(QuerySession session) {
        this.session = session;
    }

    public LiteralExpr getValue() {
        return value;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    @Override
    public boolean isIgnorable() {
        return false;
    }

    @Override
    public ColumnExpression getColumn() {
        // A condition that is not a ComparisonExpr yields null, so callers get no column.
        return condition instanceof ComparisonExpr ? ((ComparisonExpr) condition).getColumn() : null;
    }
}
