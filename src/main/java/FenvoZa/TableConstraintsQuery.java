/*
 * Lists one PRIMARY KEY row for each table that has an index, taking catalog, schema, constraint
 * name and table from the first index the catalog returns. A TABLE_NAME condition narrows the
 * tables asked for.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.TABLE_CONSTRAINTS: the primary keys. */
public class TableConstraintsQuery extends SystemTableQuery {
    public TableConstraintsQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        // The argument is null when the statement kept no TABLE_NAME condition.
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            IndexInfo[] keys = catalog.getIndexes(t.getTableName());
            // A table with no index adds no row.
            if (keys.length > 0) {
                rows.add(row("CONSTRAINT_CATALOG", keys[0].catalog, "CONSTRAINT_SCHEMA", keys[0].schema,
                        "CONSTRAINT_NAME", keys[0].indexName, "TABLE_SCHEMA", keys[0].schema,
                        "TABLE_NAME", keys[0].table, "CONSTRAINT_TYPE", "PRIMARY KEY"));
            }
        }
    }
}
