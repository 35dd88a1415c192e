package FenvoZa;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Marketo connection: its properties, checked against the property table of MarketoPropertyMetadata (name, type,
 * default; names in any case), the settings it keeps between operations, its log, and the router that makes the handler
 * of each operation.
 */
public class MarketoConnection implements MarketoContext {
    /**
     * Case-insensitive keys: "url" and "URL" are one property.
     */
    private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final SettingsStore settings = new SettingsStore();
    private final ConnectionLog log = new ConnectionLog(this);
    private final QueryBuilderFactory router;

    public MarketoConnection(Map<?, ?> values, QueryBuilderFactory router) throws HttpException {
        this.router = router;
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String name = String.valueOf(e.getKey()),
                    value = e.getValue() == null ? null : String.valueOf(e.getValue());
            String[] def = definition(name);
            if (def == null) {
                throw Messages.formatError("Unknown connection property: {0}.", name);
            }
            // Null and empty pass for every type. An int takes an optional sign and digits, a
            // boolean true or false in any case, both with spaces around allowed; every other type
            // takes any text.
            boolean ok = value == null || value.isEmpty() || "int".equals(def[2]) && value.trim().matches("[-+]?\\d+")
                    || "boolean".equals(def[2]) && value.trim().matches("(?i)true|false")
                    || !"int".equals(def[2]) && !"boolean".equals(def[2]);
            if (!ok) {
                throw Messages.formatError("The value [{0}] of the connection property {1} is not a valid {2}.", value,
                        def[0], def[2]);
            }
            // Stored under the table's spelling of the name, not the caller's.
            properties.put(def[0], value);
        }
    }

    /** The property table's row for a name (any case): name, display name, type, default, ...; null if unknown. */
    public static String[] definition(String name) {
        String[] table = MarketoPropertyMetadata.instance.getProperties();
        // The table is flat, 19 strings per property, with the name at 0 and the default at 3; a
        // tail shorter than 19 is never read.
        for (int i = 0; i + 18 < table.length; i += 19) {
            if (table[i].equalsIgnoreCase(name)) {
                return java.util.Arrays.copyOfRange(table, i, i + 19);
            }
        }
        return null;
    }

    @Override
    public QueryBuilderFactory getRouter() {
        return router;
    }

    /** The value given, else the property table's default. */
    @Override
    public String getProperty(String name) {
        String value = properties.get(name);
        // A property explicitly set to null stays null; only one never set falls back to the
        // default.
        if (value == null && !properties.containsKey(name)) {
            String[] def = definition(name);
            value = def == null ? null : def[3];
        }
        return value;
    }

    @Override
    public void setProperty(String name, String value) {
        // Unlike the constructor, this checks nothing: any name and value are stored.
        properties.put(name, value);
    }

    @Override
    public String getSetting(String name) {
        return getProperty(name);
    }

    @Override
    public boolean getBoolean(String name, boolean def) {
        return Settings.parseBoolean(getProperty(name), def);
    }

    @Override
    public int getIntProperty(String name, int def) {
        return Settings.parseInt(getProperty(name), def);
    }

    @Override
    public SettingsStore getSettings() {
        return settings;
    }

    @Override
    public SharedState getSharedState() {
        // One store is both the settings and the shared state.
        return settings;
    }

    @Override
    public ConnectionLog getLog() {
        return log;
    }

    @Override
    public ConnectionLog getLogger() {
        return log;
    }
}
