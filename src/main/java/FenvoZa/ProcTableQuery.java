/*
 * Builds one mysql.proc row for each procedure the catalog returns, all in the catalog's schema.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** mysql.proc: the procedures and their parameter lists. */
public class ProcTableQuery extends SystemTableQuery {
    public ProcTableQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (String[] p : catalog.getProcedures(null)) {
            // Element 0 of each array is the name, and the remaining elements join with commas
            // into param_list; e.g. {"X","A","B"} gives "A,B".
            rows.add(row("db", catalog.getSchema(), "name", p[0], "type", "PROCEDURE", "specific_name", p[0],
                    "param_list",
                    String.join(",", java.util.Arrays.asList(p).subList(1, p.length))));
        }
    }
}
