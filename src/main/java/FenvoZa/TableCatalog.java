package FenvoZa;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The table definitions of MarketoSchemaCatalog, read as schema files: a definition's file is its title with ".rsd",
 * the ones marked other:isinternal with "_Internal.rsd"; '%' in a file pattern matches any text. Definitions that the
 * loaders make at run time (activity types, custom objects) are kept per connection once listed.
 */
public class TableCatalog {
    private static ArrayList<TableDef> catalog;

    public static synchronized ArrayList<TableDef> all() {
        if (catalog == null) {
            catalog = new ArrayList<TableDef>();
            for (String[] d : MarketoSchemaCatalog.getDefinitions()) {
                TableDef t = TableDef.of(d);
                t.getProperties().put("rsb:filename", fileName(t)); // its static columns (ColumnMetadataBuilder)
                catalog.add(t);
            }
        }
        return catalog;
    }

    public static String fileName(TableDef t) {
        boolean internal = PlatformUtils.toBoolean(t.getProperty("other:isinternal"), false)
                && !t.getName().endsWith("_Internal");
        return t.getName() + (internal ? "_Internal" : "") + ".rsd";
    }

    public static ArrayList<TableDef.Entry> loadTables(String pattern, ConnectorContext connection) {
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("%", "\\E.*\\Q");
        ArrayList<TableDef.Entry> out = new ArrayList<TableDef.Entry>();
        for (TableDef t : all()) {
            if (fileName(t).matches(regex)) {
                out.add(new TableDef.Entry(t));
            }
        }
        return out;
    }

    public static void addTable(TableDef table, SchemaDef schema) {
        schema.addTable(table);
    }

    static void remember(ConnectorContext connection, TableDef table) {
        known(connection).put(table.getName(), table);
    }

    @SuppressWarnings("unchecked")
    static Map<String, TableDef> known(ConnectorContext connection) {
        synchronized (connection.getSharedState()) {
            return (Map<String, TableDef>) connection.getSharedState().computeIfAbsent("TableCatalog.known",
                    k -> new TreeMap<String, TableDef>(String.CASE_INSENSITIVE_ORDER));
        }
    }

    /** A definition by table name: from the catalog, or one listed on this connection; null if none. */
    public static TableDef find(ConnectorContext connection, String name) {
        for (TableDef t : all()) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return known(connection).get(name);
    }
}
