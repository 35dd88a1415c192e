package FenvoZa;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Named values, each name (any case, kept in the order first set) holding one or more values. */
public class PropertyBag implements PropertyMap, Row {
    /**
     * Both maps are keyed by the lower-cased name: values holds the list, names holds the first
     * spelling used.
     */
    protected final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();
    protected final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
    private boolean enabled;

    private List<String> list(String name, boolean create) {
        String key = name.toLowerCase();
        if (create && !values.containsKey(key)) {
            values.put(key, new ArrayList<String>());
            // Later sets under another case keep this first spelling.
            names.put(key, name);
        }
        return values.get(key);
    }

    @Override
    public String get(String name) {
        return getAt(name, 0);
    }

    /** The number of properties. */
    @Override
    public int size() {
        return values.size();
    }

    /** The (first) value of the property at this position. */
    @Override
    public Object getItem(int index) {
        // Copies the names on every call. An index out of range throws IndexOutOfBoundsException.
        return getAt(new ArrayList<>(names.values()).get(index), 0);
    }

    public String getValue(String name) {
        return get(name);
    }

    @Override
    public String getProperty(String name) {
        return get(name);
    }

    public int getCount(String name) {
        List<String> l = list(name, false);
        return l == null ? 0 : l.size();
    }

    public String getAt(String name, int index) {
        List<String> l = list(name, false);
        // A missing name or an index past the end gives null, the same as a stored null.
        return l == null || index >= l.size() ? null : l.get(index);
    }

    /** The values given for a name, nulls left out. */
    public List<String> getAll(String name) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < getCount(name); i++) {
            if (getAt(name, i) != null) {
                out.add(getAt(name, i));
            }
        }
        return out;
    }

    /** Replaces the values of a name with one value. */
    public PropertyBag set(String name, String value) {
        // Clearing keeps the name's position and spelling.
        list(name, true).clear();
        // set(name, null) stores one null, so getCount is then 1.
        return add(name, value);
    }

    public void setValue(String name, Object value) {
        set(name, value == null ? null : value.toString());
    }

    public PropertyBag put(String name, String value) {
        return set(name, value);
    }

    public PropertyBag add(String name, String value) {
        list(name, true).add(value);
        return this;
    }

    /** Sets the value at an index, growing the list with nulls. */
    public void setAt(String name, String value, int index) {
        List<String> l = list(name, true);
        // Example: setAt(n, v, 2) on a new name gives [null, null, v].
        while (l.size() <= index) {
            l.add(null);
        }
        l.set(index, value);
    }

    public void remove(String name) {
        // This drops the name's position; setting it again appends it at the end.
        values.remove(name.toLowerCase());
        names.remove(name.toLowerCase());
    }

    public void clear() {
        values.clear();
        names.clear();
    }

    public List<String> getNames() {
        return new ArrayList<String>(names.values());
    }

    /** The first value of each name, in the order of getNames. */
    public List<String> getValues() {
        List<String> out = new ArrayList<String>();
        // Both maps gain and lose keys together, so this order matches getNames.
        for (List<String> l : values.values()) {
            out.add(l.isEmpty() ? null : l.get(0));
        }
        return out;
    }

    public void putAll(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            set(e.getKey(), e.getValue());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
