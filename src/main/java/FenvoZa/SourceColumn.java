package FenvoZa;

/** A column named on a table of a query. */
public class SourceColumn {
    private final TableRef table;
    private final String column;

    public SourceColumn(TableRef table, String column) {
        this.table = table;
        this.column = column;
    }

    public TableRef getTableRef() {
        return table;
    }

    public String getColumnName() {
        return column;
    }
}
