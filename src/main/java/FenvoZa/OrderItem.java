package FenvoZa;

/** An ORDER BY item: an expression (a select alias or position too) and its direction. */
public class OrderItem {
    private SqlNode expression;
    private final boolean descending;
    private boolean nullsLast;

    public OrderItem(SqlNode expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    /**
     * An item built by a rewriter: NULLs sort after the values when nullsLast; explicit: whether that was asked for.
     */
    public OrderItem(SqlNode expression, SortDirection direction, boolean nullsLast, boolean explicit) {
        this(expression, direction == SortDirection.Desc);
        this.nullsLast = nullsLast;
    }

    public boolean isNullsLast() {
        return nullsLast;
    }

    public SqlNode getExpression() {
        return expression;
    }

    void setExpression(SqlNode expression) {
        this.expression = expression;
    }

    public boolean isDescending() {
        return descending;
    }

    @Override
    public String toString() {
        return expression + (descending ? " DESC" : " ASC") + (nullsLast ? " NULLS LAST" : "");
    }
}
