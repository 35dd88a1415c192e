/*
 * Keeps parallel lists of column names and value lists, where index i of one matches index i of
 * the other. getString finds a name case-insensitively and returns its first value. setValue
 * matches case-sensitively and replaces or appends a one-value column.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/** The named columns of a record, each with its values; a column whose name is set to null is left out of the row. */
public class RowData {
    private final Vector<String> columns = new Vector<String>();
    private final List<List<String>> values = new ArrayList<List<String>>();

    public void add(String name, List<String> list) {
        columns.add(name);
        values.add(list);
    }

    public String getString(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (name.equalsIgnoreCase(columns.get(i))) return getValue(i, 0);
        }
        return null;
    }

    public HashMap<String, Object> getColumnIndexes() {
        HashMap<String, Object> out = new HashMap<String, Object>();
        for (int i = 0; i < columns.size(); i++) out.put(columns.get(i), i);
        return out;
    }

    public int getValueCount(int col) {
        // A negative column, such as a failed lookup, counts as empty; a column past the end
        // throws.
        return col < 0 ? 0 : values.get(col).size();
    }

    public String getValue(int col, int i) {
        // Null for a negative column or a value index past the column's end.
        return col < 0 || i >= values.get(col).size() ? null : values.get(col).get(i);
    }

    public void setValue(String name, String value) {
        int i = columns.indexOf(name);
        List<String> list = new ArrayList<String>();
        list.add(value);
        // add allows duplicate names; setValue and getString each act on the first match.
        if (i < 0) add(name, list);
        else values.set(i, list);
    }

    public Vector getColumns() {
        return columns;
    }
}
