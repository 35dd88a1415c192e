package FenvoZa;

/** A row of a query's result before ORDER BY: the values of the select list and the values of the ORDER BY keys. */
public class OutputRow implements Row {
    final String[] names;
    final Object[] values;
    final Object[] keys;

    public OutputRow(String[] names, Object[] values, Object[] keys) {
        this.names = names;
        this.values = values;
        this.keys = keys;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Object getItem(int index) {
        return values[index];
    }

    @Override
    public String get(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return values[i] == null ? null : values[i].toString();
            }
        }
        return null;
    }
}
