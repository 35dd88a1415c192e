package FenvoZa;

/** A JOIN of FROM: its type (INNER, LEFT, RIGHT, FULL, CROSS), the joined table and the ON condition. */
public class JoinClause {
    private String type;
    private final TableReference table;
    private final SqlNode condition;

    public JoinClause(String type, TableReference table, SqlNode condition) {
        this.type = type;
        this.table = table;
        this.condition = condition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TableReference getTable() {
        return table;
    }

    public SqlNode getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return type + " JOIN " + table + (condition == null ? "" : " ON " + condition);
    }
}
