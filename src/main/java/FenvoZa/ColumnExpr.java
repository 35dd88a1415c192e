package FenvoZa;

/** A column reference as the parser and the query rewriters build it. */
public class ColumnExpr extends ColumnRef {
    public ColumnExpr(String table, String name) {
        super(table, name);
    }

    /** A column of the query that info describes (unqualified: that query reads one source), with an alias. */
    public ColumnExpr(QueryInfo info, String name, String alias) {
        super(name);
        setAlias(alias);
    }

    public ColumnExpr(QueryInfo info, String name) {
        this(info, name, null);
    }

    /** The table the column is qualified with (null: none). */
    public TableRef getTable() {
        return getTableName() == null ? null : new TableRef(getTableName());
    }

    /** The output column of an inner query's item (its alias, else its name). */
    public ColumnExpr(Object expression) {
        super(((SqlNode) expression).hasAlias() ? ((SqlNode) expression).getAlias()
                : ((SqlNode) expression).getColumnName());
    }
}
