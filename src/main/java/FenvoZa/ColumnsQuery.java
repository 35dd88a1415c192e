/*
 * Produces one row per column of each table that the catalog returns for the TABLE_NAME filter.
 * The column details come from ColumnDef.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.COLUMNS: the columns of the tables (a TABLE_NAME = value narrows the tables described). */
public class ColumnsQuery extends SystemTableQuery {
    public ColumnsQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            // Each table's columns are fetched by its name, in the order the catalog gives them.
            for (ColumnDef c : catalog.getColumns(t.getTableName())) {
                // The nullable flag becomes "YES" or "NO", and a key column is marked "PRI" (other
                // columns get an empty string). DATA_TYPE comes from getTypeName, which falls back
                // to "VARCHAR" for unknown codes.
                rows.add(row("TABLE_CATALOG", c.catalog, "TABLE_SCHEMA", c.schema, "TABLE_NAME", c.table,
                        "COLUMN_NAME", c.name, "ORDINAL_POSITION", c.ordinal, "IS_NULLABLE", c.nullable ? "YES" : "NO",
                        "DATA_TYPE", c.getTypeName(), "CHARACTER_MAXIMUM_LENGTH", c.size,
                        "COLUMN_KEY", c.key ? "PRI" : "", "COLUMN_COMMENT", c.description));
            }
        }
    }
}
