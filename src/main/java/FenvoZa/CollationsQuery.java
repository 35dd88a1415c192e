/*
 * Supplies the one fixed row of the collations system table by adding it to the list that addRows
 * receives.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.COLLATIONS: the one collation of the driver's text. */
public class CollationsQuery extends SystemTableQuery {
    public CollationsQuery(ColumnDef[] columns) {
        super(columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) {
        // The arguments alternate column name and value.
        rows.add(row("COLLATION_NAME", "utf8_general_ci", "CHARACTER_SET_NAME", "utf8", "ID", 33, "IS_DEFAULT", "Yes"));
    }
}
