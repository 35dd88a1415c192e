package FenvoZa;

/** The reader a DataProvider wraps: the rows of a table that the API gives for a filter. */
public interface ProviderContext {
    RowCursor openQuery(TableRef table, FilterSet filters, int limit) throws Exception;
}
