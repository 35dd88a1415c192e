/*
 * Lists one row per table or view the catalog returns, with its catalog, schema, name and type,
 * and its Description property as TABLE_COMMENT. A TABLE_NAME condition is passed on to narrow the
 * lookup.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.TABLES: the tables and views (a TABLE_NAME = value narrows the listing). */
public class TablesQuery extends SystemTableQuery {
    public TablesQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            rows.add(row("TABLE_CATALOG", t.getCatalogName(), "TABLE_SCHEMA", t.getSchemaName(),
                    "TABLE_NAME", t.getTableName(), "TABLE_TYPE", t.getTableType(),
                    "TABLE_COMMENT", t.getProperty("Description")));
        }
    }
}
