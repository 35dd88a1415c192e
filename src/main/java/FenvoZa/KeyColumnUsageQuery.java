/*
 * Fills the KEY_COLUMN_USAGE rows by walking each table that matches the TABLE_NAME filter and
 * adding one row for each of its primary index entries, carrying that entry's column name and
 * ordinal position.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the primary key columns. */
public class KeyColumnUsageQuery extends SystemTableQuery {
    public KeyColumnUsageQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            for (IndexInfo i : catalog.getIndexes(t.getTableName())) {
                // Non-primary indexes are skipped; the index name doubles as the constraint name,
                // and the catalog and schema fill both the constraint and table columns.
                if (i.primary) {
                    rows.add(row("CONSTRAINT_CATALOG", i.catalog, "CONSTRAINT_SCHEMA", i.schema,
                            "CONSTRAINT_NAME", i.indexName, "TABLE_CATALOG", i.catalog, "TABLE_SCHEMA", i.schema,
                            "TABLE_NAME", i.table, "COLUMN_NAME", i.columnName, "ORDINAL_POSITION", i.ordinal));
                }
            }
        }
    }
}
