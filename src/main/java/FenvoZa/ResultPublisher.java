package FenvoZa;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Puts the results of a write into its session: one output row per result, and the number of affected rows. */
public class ResultPublisher {
    public static void setAffectedRows(StatementContext session, int rows) {
        session.setAttribute("AffectedRows", rows);
    }

    public static void addResults(StatementContext session, List<? extends PropertyBag> results) {
        for (PropertyBag result : results) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (String name : result.getNames()) {
                if (!name.equalsIgnoreCase("INDEX")) {
                    row.put(name, result.get(name));
                }
            }
            session.emit(row);
        }
    }
}
