package FenvoZa;

import java.util.List;
import java.util.Map;

/** A system table that is always empty (TRIGGERS, REFERENTIAL_CONSTRAINTS, the privilege tables). */
public class StaticTableQuery extends SystemTableQuery {
    public StaticTableQuery(ColumnDef[] columns) {
        super(columns);
    }

    @Override
    protected void addRows(List<Map<String, Object>> rows) {
    }
}
