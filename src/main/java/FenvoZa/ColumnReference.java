package FenvoZa;

/** A column named in a column list. */
public class ColumnReference extends ColumnExpression implements SqlIdentifier, ExpressionNode {
    public ColumnReference(String name) {
        super(name);
    }

    /** Whether the name is a select item's alias (ColumnResolver gives it that alias). */
    public boolean isAlias() {
        return hasAlias();
    }

    public ColumnReference(String table, String name) {
        super(table, name);
    }

    /** The table the column is named with. */
    public TableRef getTable() {
        return new TableRef(getTableName());
    }

    /** The column's value in the row (a RowCursor). */
    @Override
    public SqlValue evaluate(RowContext row) throws Exception {
        Object v = evaluate(null, (RowCursor) row);
        return () -> v;
    }
}
