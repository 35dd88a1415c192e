package FenvoZa;

/** UPSERT INTO table (columns) VALUES ...: insert, or update the record that has the same key. */
public class UpsertStatement extends InsertStatement {
    public UpsertStatement(TableReference table) {
        super(table);
    }

    @Override
    public StatementType getType() {
        return StatementType.UPSERT;
    }
}
