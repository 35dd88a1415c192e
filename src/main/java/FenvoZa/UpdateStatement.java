package FenvoZa;

/** UPDATE table SET column = value, ... [WHERE]; getColumns() holds the set columns with their values. */
public class UpdateStatement extends SqlStatement {
    public UpdateStatement(TableReference table) {
        this.table = table;
    }

    @Override
    public StatementType getType() {
        return StatementType.UPDATE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UPDATE " + table + " SET ");
        for (ColumnItem c : columns) {
            sb.append(c == columns.get(0) ? "" : ", ").append(c).append(" = ").append(c.getValueExpression());
        }
        return sb.append(where()).toString();
    }

    private SelectStatement select;

    /** The SELECT giving the rows to write (from a temp table); null when the statement has its own values. */
    public SelectStatement getSelect() {
        return select;
    }

    public void setSelect(SelectStatement select) {
        this.select = select;
    }
}
