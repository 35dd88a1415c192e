package FenvoZa;

/** A system table that a caller adds by name (SystemQueryExecutor's custom queries). */
public abstract class CustomTableQuery extends SystemTableQuery {
    protected CustomTableQuery(ColumnDef[] columns) {
        super(columns);
    }
}
