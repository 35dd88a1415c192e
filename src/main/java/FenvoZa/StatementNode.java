package FenvoZa;

/** A statement built in code: a SqlStatement (SELECT, DELETE as UpdateStatement, INSERT) or a RowStatement. */
public class StatementNode {
    private final Object statement;

    public StatementNode(Object statement) {
        this.statement = statement;
    }

    public Object getStatement() {
        return statement;
    }
}
