/*
 * Lists one mysql.db row for each user of the catalog, each with Host %, the one schema
 * MetadataCache.SCHEMA and the user's name.
 */
package FenvoZa;

import java.util.List;
import java.util.Map;

/** mysql.db: the schema each user reaches. */
public class DbPrivilegeQuery extends SystemTableQuery {
    private final UserCatalog catalog;

    public DbPrivilegeQuery(UserCatalog catalog, ColumnDef[] columns) {
        super(columns);
        this.catalog = catalog;
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) throws Exception {
        // Only the User column differs between rows; a catalog with no users gives no rows.
        for (String u : catalog.getUsers()) {
            rows.add(row("Host", "%", "Db", MetadataCache.SCHEMA, "User", u));
        }
    }
}
