package FenvoZa;

import java.util.LinkedHashMap;
import java.util.Map;

/** The schema that tables are listed into: its name and the session whose output rows list them. */
public class SchemaDef {
    private final String name;
    private final OperationContext session;

    public SchemaDef(String name, OperationContext session) {
        this.name = name;
        this.session = session;
    }

    public String getName() {
        return name;
    }

    /**
     * Lists a table: one output row (TableName, TableType, Description and its plain properties); the connection keeps
     * the definition.
     */
    public void addTable(TableDef table) {
        TableCatalog.remember(session.getConnection(), table);
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("TableName", table.getName());
        row.put("TableType", table.getType());
        row.put("Description", table.getDescription());
        for (Map.Entry<String, Object> e : table.getProperties().entrySet()) {
            if (e.getKey().indexOf(':') < 0
                    && !PlatformUtils.containsAny(new String[] { "title", "description", "desc" }, e.getKey(), true)) {
                row.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        session.emit(row);
    }
}
