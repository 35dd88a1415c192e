package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The tables a query reads: its FROM table and those of its joins. */
public class QueryTables {
    public static List<TableRef> listTables(QueryStatement query) {
        List<TableRef> out = new ArrayList<>();
        if (query.getTable() != null) {
            out.add(new TableRef(query.getTable()));
        }
        if (query instanceof SelectStatement) {
            for (JoinClause j : ((SelectStatement) query).getJoins()) {
                out.add(new TableRef(j.getTable()));
            }
        }
        return out;
    }
}
