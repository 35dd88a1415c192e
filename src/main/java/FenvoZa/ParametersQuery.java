/*
 * Fills the PARAMETERS system table with a row for each declared input and result column of each
 * procedure the SPECIFIC_NAME filter lets through.
 */
package FenvoZa;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.PARAMETERS: the inputs (IN) and result columns (OUT) of the procedures, with their types. */
public class ParametersQuery extends SystemTableQuery {
    public ParametersQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (String[] p : catalog.getProcedures(filter("SPECIFIC_NAME"))) {
            int[] ordinal = new int[3]; // among the inputs (1) or the result columns (2)
            for (ColumnInfo col : ProcedureCatalog.fill(new ParameterList(), p[0], false)) {
                int d = col.getDirection();
                // Positions count separately per direction, so inputs a and b with result column c
                // give 1, 2 and 1; any direction but 1 is reported as OUT, and JDBCType.valueOf
                // throws for a type code it does not know.
                rows.add(row("SPECIFIC_CATALOG", catalog.getCatalog(), "SPECIFIC_SCHEMA", catalog.getSchema(),
                        "SPECIFIC_NAME", p[0], "ORDINAL_POSITION", ++ordinal[d],
                        "PARAMETER_MODE", d == 1 ? "IN" : "OUT",
                        "PARAMETER_NAME", col.getName(), "DATA_TYPE", JDBCType.valueOf(col.getDataType()).getName()));
            }
        }
    }
}
