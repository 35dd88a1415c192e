package FenvoZa;

/** An ORDER BY item: an expression (a select alias or position too) and its direction. */
public class OrderItem {
    private SqlNode expression;
    private final boolean descending;

    public OrderItem(SqlNode expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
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
        return expression + (descending ? " DESC" : " ASC");
    }
}
