/*
 * Builds the rows of the views table: each catalog table that matches the TABLE_NAME filter and
 * whose type is VIEW, in any case, gives one row of catalog, schema and name, with IS_UPDATABLE
 * set to NO.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.VIEWS: the views. */
public class ViewsQuery extends SystemTableQuery {
    public ViewsQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (ObjectDescriptor t : catalog.getTables(filter("TABLE_NAME"))) {
            if ("VIEW".equalsIgnoreCase(t.getTableType())) {
                rows.add(row("TABLE_CATALOG", t.getCatalogName(), "TABLE_SCHEMA", t.getSchemaName(),
                        "TABLE_NAME", t.getTableName(), "IS_UPDATABLE", "NO"));
            }
        }
    }
}
