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

    private SelectStatement select;

    /** The SELECT giving the rows to write (from a temp table); null when the statement has its own values. */
    public SelectStatement getSelect() {
        return select;
    }

    public void setSelect(SelectStatement select) {
        this.select = select;
    }
}
