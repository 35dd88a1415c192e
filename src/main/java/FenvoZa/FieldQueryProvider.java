package FenvoZa;

/** Resolves the query of one selected field of a table's query, once (cachedQuery). */
public abstract class FieldQueryProvider {
    protected FieldQuery cachedQuery;
    protected final TableMetadata table;

    protected FieldQueryProvider(TableMetadata table) {
        this.table = table;
    }

    public abstract FieldQuery resolve(InternalQuery query) throws Exception;
}
