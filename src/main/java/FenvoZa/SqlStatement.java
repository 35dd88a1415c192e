package FenvoZa;

/**
 * A parsed statement: its type, its main table, its WHERE criteria and its columns (the select list, or the columns
 * that INSERT/UPDATE set, each a ColumnExpression holding its value). QueryParser.parse builds it.
 */
public abstract class SqlStatement implements StatementBase, QueryNode {
    protected TableReference table;
    protected SqlNode criteria;
    protected final ItemList<ColumnItem> columns = new ItemList<>();
    final java.util.List<ParameterExpression> parameterList = new java.util.ArrayList<>();

    public abstract StatementType getType();

    /** A copy of the statement (SELECT: SelectStatement.clone). */
    @Override
    public SqlStatement clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException(getType() + " statements are not copied");
    }

    public TableReference getTable() {
        return table;
    }

    /** The table the statement names, its SQL text and its root node (SystemQueryExecutor). */
    public TableReference getTarget() {
        return table;
    }

    public String getSql() {
        return toString();
    }

    public Object getRoot() {
        return this;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setSource(QuerySource source) {
        table = (TableReference) source;
    }

    public void setWhere(SqlExpression where) {
        criteria = (SqlNode) where;
    }

    public void setColumns(java.util.List<?> items) {
        columns.clear();
        items.forEach(o -> columns.add((ColumnItem) o));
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
