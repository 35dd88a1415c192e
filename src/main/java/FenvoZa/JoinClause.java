package FenvoZa;

/** A JOIN of FROM: its type (INNER, LEFT, RIGHT, FULL, CROSS), the joined table (or node) and the ON condition. */
public class JoinClause implements ClauseNode {
    private TokenType type;
    private final TableNode right;
    private SqlNode condition;

    public JoinClause(String type, TableReference table, SqlNode condition) {
        this(TokenType.valueOf(type), table, condition, null, null);
    }

    /** A join; the grammar has no USING columns nor join options, which are null. */
    public JoinClause(TokenType type, TableNode right, SqlNode condition, Object columns, Object options) {
        this.type = type;
        this.right = right;
        this.condition = condition;
    }

    public TokenType getType() {
        return type;
    }

    public void setType(TokenType type) {
        this.type = type;
    }

    public TableReference getTable() {
        return (TableReference) right;
    }

    public TableNode getRight() {
        return right;
    }

    public SqlNode getCondition() {
        return condition;
    }

    public void setCondition(SqlNode condition) {
        this.condition = condition;
    }

    public Object getColumns() {
        return null;
    }

    public Object getOptions() {
        return null;
    }

    @Override
    public String toString() {
        return type + " JOIN " + right + (condition == null ? "" : " ON " + condition);
    }
}
