package FenvoZa;

import java.util.Map;

/** An index column of a table: index name, column, uniqueness, whether it is the primary key, type and order. */
public class IndexInfo {
    public final String catalog, schema, table, indexName, columnName, sortOrder;
    public final boolean unique, primary;
    public final int type, ordinal;
    public final Map<?, ?> extra;

    public IndexInfo(String catalog, String schema, String table, String indexName, String columnName, boolean unique,
            boolean primary, int type, String sortOrder, int ordinal, Map<?, ?> extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinal = ordinal;
        this.extra = extra;
    }
}
