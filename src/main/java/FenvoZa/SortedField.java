package FenvoZa;

/** The n-th ORDER BY item of a query as a SortColumn over the rows of its result (OutputRow). */
public class SortedField implements SortColumn {
    private final OrderItem item;
    private final int position;
    private EvalContext context;

    public SortedField(OrderItem item, int position) {
        this.item = item;
        this.position = position;
    }

    /** The ordered expression's name (or text). */
    public Object getField() {
        return item.getExpression().getColumnName();
    }

    @Override
    public boolean isPrimarySort() {
        return position == 0;
    }

    @Override
    public boolean isSecondarySort() {
        return position == 1;
    }

    @Override
    public void bind(EvalContext context) {
        this.context = context;
    }

    @Override
    public Object evaluate(Row row) {
        return new GroupKey(((OutputRow) row).keys[position], item.isDescending());
    }
}
