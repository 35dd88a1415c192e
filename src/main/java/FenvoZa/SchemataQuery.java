/*
 * Answers the schemata system table with a single row: the catalog and schema of its catalog
 * object, with a fixed UTF-8 character set and collation.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.SCHEMATA: the schema of the tables. */
public class SchemataQuery extends SystemTableQuery {
    public SchemataQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        // Only one row is added, so the table always lists exactly one schema.
        rows.add(row("CATALOG_NAME", catalog.getCatalog(), "SCHEMA_NAME", catalog.getSchema(),
                "DEFAULT_CHARACTER_SET_NAME", "utf8", "DEFAULT_COLLATION_NAME", "utf8_general_ci"));
    }
}
