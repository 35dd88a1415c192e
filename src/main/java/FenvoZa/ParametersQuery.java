package FenvoZa;

import java.util.List;
import java.util.Map;

/** INFORMATION_SCHEMA.PARAMETERS: the parameters of the procedures. */
public class ParametersQuery extends SystemTableQuery {
    public ParametersQuery(SchemaCatalog catalog, ColumnDef[] columns) {
        super(catalog, columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (String[] p : catalog.getProcedures(filter("SPECIFIC_NAME"))) {
            for (int i = 1; i < p.length; i++) {
                rows.add(row("SPECIFIC_CATALOG", catalog.getCatalog(), "SPECIFIC_SCHEMA", catalog.getSchema(), "SPECIFIC_NAME", p[0],
                        "ORDINAL_POSITION", i, "PARAMETER_MODE", "IN", "PARAMETER_NAME", p[i], "DATA_TYPE", "VARCHAR"));
            }
        }
    }
}
