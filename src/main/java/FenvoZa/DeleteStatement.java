package FenvoZa;

/** DELETE FROM table [WHERE]. */
public class DeleteStatement extends SqlStatement {
    public DeleteStatement(TableReference table) {
        this.table = table;
    }

    @Override
    public StatementType getType() {
        return StatementType.DELETE;
    }

    @Override
    public String toString() {
        return "DELETE FROM " + table + where();
    }
}
