/*
 * Adds one ROUTINES row for each procedure the catalog gives for the SPECIFIC_NAME filter, typed
 * PROCEDURE, in the catalog's catalog and schema.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.ROUTINES: the procedures. */
public class RoutinesQuery extends SystemTableQuery {
    public RoutinesQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (String[] p : catalog.getProcedures(filter("SPECIFIC_NAME"))) {
            // The first item of each procedure array is both the specific and the routine name.
            rows.add(row("SPECIFIC_NAME", p[0], "ROUTINE_CATALOG", catalog.getCatalog(),
                    "ROUTINE_SCHEMA", catalog.getSchema(), "ROUTINE_NAME", p[0], "ROUTINE_TYPE", "PROCEDURE"));
        }
    }
}
