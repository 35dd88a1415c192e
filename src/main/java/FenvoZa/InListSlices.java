/*
 * Acts as the inner source of a pushdown by answering the source, predicate and options interfaces
 * itself. It reports an IN comparison on one column keyed by the column name, refuses to be
 * planned as a select, and serves its values through one-column cursors. Each cursor keeps its own
 * position in the shared value list, so rewinding or closing one does not move another.
 */
package FenvoZa;

import java.sql.SQLException;
import java.util.List;

/**
 * A large IN list of one column as the inner query of an InPredicatePushdown: the pushdown reads the list's values
 * (open) as its key values, at most rowLimit of them a slice, and QueryContext's odometer (tryAdvance) says whether
 * another slice is left.
 */
class InListSlices implements SourceRef, KeyPredicate, ComparisonExpr, PushdownTarget, PushdownOptions {
    private final ColumnExpression column;
    private final List<Object> values;
    private final int rowLimit;

    InListSlices(ColumnExpression column, List<Object> values, int rowLimit) {
        this.column = column;
        this.values = values;
        this.rowLimit = rowLimit;
    }

    /**
     * Starts before the first value, so next() must be called once before a value can be read.
     */
    @Override
    public ResultCursor open() {
        return new Cursor(-1);
    }

    @Override
    public Object getTarget() {
        return column;
    }

    @Override
    public ComparisonOperator getOperator() {
        return ComparisonOperator.IN;
    }

    @Override
    public Object getKey() {
        return column.getName();
    }

    @Override
    public boolean isIgnorable() {
        return false;
    }

    @Override
    public ColumnExpression getColumn() {
        return column;
    }

    @Override
    public boolean isPrimarySort() {
        return false;
    }

    @Override
    public boolean isSecondarySort() {
        return false;
    }

    /**
     * Nothing to bind, because evaluate reads the column straight from the row.
     */
    @Override
    public void bind(EvalContext context) {
    }

    /** The column's value in the row. */
    @Override
    public Object evaluate(Row row) {
        return row.get(column.getName());
    }

    @Override
    public PushdownOptions getOptions() {
        return this;
    }

    @Override
    public PlanResult plan(SelectNode top, ExecutionMode mode) throws SQLException {
        // SQLSTATE 0A000 marks an unsupported feature; this object supplies rows through open()
        // instead.
        throw new SQLException("An IN list is not planned as a select", "0A000");
    }

    @Override
    public boolean isKeepNulls() {
        return false;
    }

    @Override
    public int getRowLimit() {
        return rowLimit;
    }

    /** The values of the list, one a row. */
    private class Cursor implements ResultCursor, RowSource {
        private int at;

        Cursor(int at) {
            this.at = at;
        }

        @Override
        public RowSource getRow(int index) {
            // Returns a fresh cursor positioned at that index, independent of this one.
            return new Cursor(index);
        }

        @Override
        public boolean next() {
            // The pre-increment moves from -1 to 0 on the first call; with an empty list, that
            // first call returns false.
            return ++at < values.size();
        }

        @Override
        public void close() {
            // Moving to the end makes later next() calls return false until rewind.
            at = values.size();
        }

        @Override
        public int getRowCount() {
            return values.size();
        }

        @Override
        public FieldDef[] getColumns() {
            // The type comes from the first value only: 5 gives integer, 5L long, 2.5 decimal, and
            // text or an empty list gives string.
            Object v = values.isEmpty() ? null : values.get(0);
            return new FieldDef[] {new ColumnInfo(column.getName(), v instanceof Integer ? "integer"
                    : v instanceof Long ? "long"
                    : v instanceof Number ? "decimal" : "string", 0, false, true, 2, null)};
        }

        @Override
        public Object getValue(int col) {
            // The column index is ignored because there is one column; reading before next() or
            // after the end throws from List.get.
            return values.get(at);
        }

        @Override
        public Object getValue(int row, int col) {
            // Reads by row number and does not move the cursor.
            return values.get(row);
        }

        @Override
        public void rewind() {
            at = -1;
        }

        @Override
        public String getString(int col) {
            return String.valueOf(values.get(at));
        }
    }
}
