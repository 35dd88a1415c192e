package FenvoZa;

/**
 * A slot keeping the values of its group (for aggregates over all of them, such as a median); it stores them as the
 * query context decides (on disk with RowSetBuffer=Disk), under the group field's two arguments.
 */
public class StoredSlot extends AggregateSlot {
    private Object first, second;
    protected RowBuffer rows;

    public void init(Object first, Object second, QueryContext context) throws Exception {
        this.first = first;
        this.second = second;
        rows = context == null ? null : context.createBuffer();
        if (rows == null) {
            rows = new RowBuffer();
        }
    }

    public Object getFirstArgument() {
        return first;
    }

    public Object getSecondArgument() {
        return second;
    }

    public void add(Object value) throws Exception {
        rows.add(new Object[] {value});
    }

    public RowBuffer getRows() {
        return rows;
    }
}
