package FenvoZa;

import java.util.List;

/** Resolves an unqualified column name of a SELECT's HAVING or ORDER BY against the aliases of its select list. */
public final class ColumnResolver {
    /** The select items of the statement a RewriteRule is running on, in this thread. */
    static final ThreadLocal<List<SqlNode>> SCOPE = new ThreadLocal<>();

    private ColumnResolver() {
    }

    /**
     * The column c names; it is an alias (isAlias) when a select item has that alias and c is no select item itself.
     */
    public static ColumnReference resolve(ColumnExpression c, ConnectionContext connection) throws Exception {
        List<SqlNode> items = SCOPE.get();
        ColumnReference r = new ColumnReference(c.getTableName(), c.getName());
        // Qualified names, a missing scope, and columns that are themselves select items resolve
        // to the plain column.
        SqlNode item = c.getTableName() == null && items != null && !items.contains(c) ? item(items, c.getName())
                : null;
        // Only the alias is added; table and name stay as written.
        return item == null ? r : (ColumnReference) r.setAlias(item.getAlias());
    }

    /** The select item with that alias (in any case), or null. */
    static SqlNode item(List<SqlNode> items, String alias) {
        for (SqlNode n : items) {
            // When aliases repeat, the first matching item wins.
            if (n.hasAlias() && n.getAlias().equalsIgnoreCase(alias)) {
                return n;
            }
        }
        return null;
    }
}
