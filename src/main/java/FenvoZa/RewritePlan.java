package FenvoZa;

import java.util.IdentityHashMap;
import java.util.Map;

/** What the rewriters ask of the table scans: a row limit for a table. */
public class RewritePlan {
    private final Map<TableReference, Expression> limits = new IdentityHashMap<>();

    public void addLimit(TableReference table, Expression limit) {
        limits.put(table, limit);
    }

    public Expression getLimit(TableReference table) {
        return limits.get(table);
    }
}
