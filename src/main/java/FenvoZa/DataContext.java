package FenvoZa;

/** The statement a paged read runs for, with the columns it selects. */
public class DataContext {
    private final SqlStatement statement;
    private final ColumnCollection columns;

    public DataContext(SqlStatement statement, ColumnCollection columns) {
        this.statement = statement;
        this.columns = columns;
    }

    public SqlStatement getTableInfo() {
        return statement;
    }

    public DataContext getStatement() {
        return this;
    }

    /** The selected columns (all of the table for *). */
    public ItemList<ColumnInfo> getColumns() throws HttpException {
        ItemList<ColumnInfo> out = new ItemList<ColumnInfo>();
        for (ColumnItem c : statement.getColumns()) {
            if ("*".equals(c.getColumnName())) {
                for (int i = 0; i < columns.columnCount(); i++) out.add(columns.getColumn(i));
            } else {
                out.add(columns.findColumn(c.getColumnName()));
            }
        }
        return out;
    }
}
