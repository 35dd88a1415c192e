package FenvoZa;

/** Folds each value into the aggregate row of its group (prepareRow gives that row, accumulate adds the value). */
public abstract class AggregateRowSource {
    private final AggregateSource parent;
    private final FieldDef field;
    private final QueryContext context;

    protected AggregateRowSource(AggregateSource parent, FieldDef field, QueryContext context) {
        this.parent = parent;
        this.field = field;
        this.context = context;
    }

    /** The group's aggregate row: the items of the row up to and including this position. */
    protected AggregateRow prepareRow(Row row, int index, boolean grouped) {
        AggregateRow r = new AggregateRow();
        for (int i = 0; i < Math.min(row.size(), index + 1); i++) {
            r.add(row.getItem(i));
        }
        return r;
    }

    protected abstract DataValue accumulate(AggregateRow row, DataValue value) throws Exception;

    /** Adds a value to the group whose row this is. */
    public DataValue add(Row row, int index, DataValue value) throws Exception {
        return accumulate(prepareRow(row, index, true), value);
    }

    public QueryContext getContext() {
        return context;
    }

    public FieldDef getField() {
        return field;
    }
}
