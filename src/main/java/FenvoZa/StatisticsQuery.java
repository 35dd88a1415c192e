/*
 * Builds one row per index column for each table whose name passes the TABLE_NAME filter, taking
 * the values from the catalog's index info.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.STATISTICS: the index columns of the tables. */
public class StatisticsQuery extends SystemTableQuery {
    public StatisticsQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            for (IndexInfo i : catalog.getIndexes(t.getTableName())) {
                // NON_UNIQUE inverts the flag: a unique index gives 0, any other gives 1;
                // INDEX_SCHEMA repeats the table's schema.
                rows.add(row("TABLE_CATALOG", i.catalog, "TABLE_SCHEMA", i.schema, "TABLE_NAME", i.table,
                        "NON_UNIQUE", i.unique ? 0 : 1, "INDEX_SCHEMA", i.schema, "INDEX_NAME", i.indexName,
                        "SEQ_IN_INDEX", i.ordinal, "COLUMN_NAME", i.columnName));
            }
        }
    }
}
