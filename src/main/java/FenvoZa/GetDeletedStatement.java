package FenvoZa;

/** GETDELETED FROM table [WHERE]: the records of the table deleted in a date range. */
public class GetDeletedStatement extends SqlStatement {
    public GetDeletedStatement(TableReference table) {
        this.table = table;
    }

    @Override
    public StatementType getType() {
        return StatementType.GETDELETED;
    }

    @Override
    public String toString() {
        return "GETDELETED FROM " + table + where();
    }
}
