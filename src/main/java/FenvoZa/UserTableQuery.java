/*
 * Lists the users of a UserCatalog as mysql.User rows, one per name in catalog order, each pairing
 * Host "%" with the user name.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** mysql.User: the users. */
public class UserTableQuery extends SystemTableQuery {
    private final UserCatalog catalog;

    public UserTableQuery(UserCatalog catalog, ColumnDef[] columns) {
        super(columns);
        this.catalog = catalog;
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        for (String u : catalog.getUsers()) {
            rows.add(row("Host", "%", "User", u));
        }
    }
}
