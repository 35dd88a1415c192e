package FenvoZa;

/**
 * A parsed statement: its type, its main table, its WHERE criteria and its columns (the select list, or the columns
 * that INSERT/UPDATE set, each a ColumnExpression holding its value). QueryParser.parse builds it.
 */
public abstract class SqlStatement {
    protected TableReference table;
    protected SqlNode criteria;
    protected final ItemList<ColumnItem> columns = new ItemList<>();
    final java.util.List<ParameterExpression> parameterList = new java.util.ArrayList<>();

    public abstract StatementType getType();

    public TableReference getTable() {
        return table;
    }

    public String getTableName() {
        return table == null ? null : table.getName();
    }

    public SqlNode getCriteria() {
        return criteria;
    }

    public SqlNode getWhere() {
        return criteria;
    }

    public void setCriteria(SqlNode criteria) {
        this.criteria = criteria;
    }

    public ItemList<ColumnItem> getColumns() {
        return columns;
    }

    /** The '?' and '@name' parameters in the order of the statement's text: bind their values before running it. */
    public java.util.List<ParameterExpression> getParameterList() {
        return parameterList;
    }

    public int getParameterCount() {
        return parameterList.size();
    }

    protected static String join(Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            sb.append(sb.length() > 0 ? ", " : "").append(o);
        }
        return sb.toString();
    }

    protected String where() {
        return criteria == null ? "" : " WHERE " + criteria;
    }
}
