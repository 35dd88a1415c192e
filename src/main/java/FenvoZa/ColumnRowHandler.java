package FenvoZa;

import java.util.HashSet;
import java.util.Set;

/**
 * A handler of one column of grouped rows: it takes the cell of each group's row (getRowOrZero), fills it (fillRow) and
 * marks the states of the column's values by name (missing, null, tracked).
 */
public abstract class ColumnRowHandler {
    private final ResultProcessor owner;
    private final FieldDef field;
    private final QueryContext context;
    private final Set<String> missing = new HashSet<>(), nulls = new HashSet<>(), tracked = new HashSet<>();

    protected ColumnRowHandler(ResultProcessor owner, FieldDef field, QueryContext context) {
        this.owner = owner;
        this.field = field;
        this.context = context;
    }

    protected abstract CellValue getRowOrZero(Row row, int index, boolean flag);

    public abstract void processRow(String column, SortColumn first, SortColumn next, SortColumn value,
            boolean nullValue) throws Exception;

    protected abstract ValueNode fillRow(CellValue value, ValueNode target) throws Exception;

    public abstract boolean isSingleValued();

    public abstract int getTypeId();

    /** The filled cell at this position of the group's row. */
    public ValueNode cell(Row row, int index) throws Exception {
        CellValue v = getRowOrZero(row, index, false);
        return fillRow(v, v);
    }

    /** The field's format and tracking. */
    protected HandlerField getContext() {
        return (HandlerField) field;
    }

    protected void markMissing(String column) {
        missing.add(column);
    }

    protected void markNull(String column) {
        nulls.add(column);
    }

    protected void markTracked(String column) {
        tracked.add(column);
    }

    public boolean isMissing(String column) {
        return missing.contains(column);
    }

    public boolean isNull(String column) {
        return nulls.contains(column);
    }

    public boolean isTracked(String column) {
        return tracked.contains(column);
    }
}
