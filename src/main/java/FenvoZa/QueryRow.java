/*
 * Resolves column references against one flat row. RowLayout maps names to positions as columns
 * are added, and QueryRow reads its values array at the position the layout finds, throwing
 * SQLException when a name is unknown or ambiguous.
 */
package FenvoZa;

import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;

/** The row expressions are evaluated on: values of the FROM tables side by side, and the aggregates of a group. */
public class QueryRow implements RowCursor {
    final RowLayout layout;
    final Object[] values;
    Map<SqlNode, Object> aggregates;

    public QueryRow(RowLayout layout, Object[] values) {
        this.layout = layout;
        this.values = values;
    }

    /**
     * Precondition: values follows the layout's add order, so layout position i is values[i].
     */
    public Object get(String table, String column) throws SQLException {
        return values[layout.indexOf(table, column)];
    }

    /** Which column of the row a [table.]column names; the tables' aliases are kept in lower case. */
    public static class RowLayout {
        final java.util.List<String> names = new java.util.ArrayList<>();
        final java.util.List<String> tables = new java.util.ArrayList<>();
        final java.util.List<Integer> types = new java.util.ArrayList<>();
        private final Map<String, Integer> index = new java.util.HashMap<>();

        void add(String table, String name, int type) {
            String t = table == null ? null : table.toLowerCase(), n = name.toLowerCase();
            // A bare name seen twice merges to -1, marking it ambiguous: adding t.id then u.id
            // leaves "id" at -1, "t.id" at 0 and "u.id" at 1.
            index.merge(n, names.size(), (a, b) -> -1);
            if (t != null) {
                // A qualified key keeps its first position if a table repeats a column, and a null
                // table adds only the bare key.
                index.putIfAbsent(t + "." + n, names.size());
            }
            names.add(name);
            tables.add(t);
            types.add(type);
        }

        int size() {
            return names.size();
        }

        int find(String table, String column) {
            Integer i = index.get(table == null ? column.toLowerCase()
                    : table.toLowerCase() + "." + column.toLowerCase());
            // -2 means not found and is kept apart from -1 (ambiguous), so indexOf can pick the
            // message.
            return i == null ? -2 : i;
        }

        int indexOf(String table, String column) throws SQLException {
            int i = find(table, column);
            if (i < 0) {
                // Both cases use SQLState 42S22; after the adds above, find(null, "id") gives -1
                // and the message "Ambiguous column: id."
                throw new SQLException((i == -1 ? "Ambiguous column: " : "Unknown column: ")
                        + (table == null ? "" : table + ".") + column + ".", "42S22");
            }
            return i;
        }
    }
}
