package FenvoZa;

import java.util.Map;
import java.util.TreeMap;

/** A table or view definition: name, type (TABLE or VIEW) and its properties ("description", "other:..."; any case). */
public class TableDef implements TableSchema, ColumnSchema, FilterSpec {
    protected String name;
    protected String type;
    protected final Map<String, Object> properties = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    /** A definition as listed in a schema file set. */
    public static class Entry {
        private final TableDef table;

        public Entry(TableDef table) {
            this.table = table;
        }

        public TableDef getTable() {
            return table;
        }
    }

    public TableDef(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /** A definition of MarketoSchemaCatalog: kind, then alternating keys and values. */
    public static TableDef of(String[] definition) {
        TableDef t = new TableDef(null, definition[0]);
        for (int i = 1; i + 1 < definition.length; i += 2) {
            t.properties.put(definition[i], definition[i + 1]);
        }
        t.name = (String) t.properties.get("title");
        return t;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getProperty(String key) {
        Object v = properties.get(key);
        return v == null ? null : v.toString();
    }

    /** An attribute such as IsHidden, given as such or as "other:" key. */
    public String getAttribute(String key) {
        return PlatformUtils.coalesce(getProperty(key), getProperty("other:" + key));
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getDescription() {
        return PlatformUtils.coalesce(getProperty("description"), getProperty("desc"));
    }
}
