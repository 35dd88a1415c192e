package FenvoZa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The procedure runtime under the names StoredProcedure calls. */
public class nef {
    /** The values given for a parameter. */
    public static Iterable<String> a(PropertyBag parameters, String name) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < parameters.getCount(name); i++) {
            if (parameters.getAt(name, i) != null) {
                out.add(parameters.getAt(name, i));
            }
        }
        return out;
    }

    /** A comma-separated list (CSV quoting). */
    public static Collection<String> a(String list) throws HttpException {
        return MarketoHelpers.splitCsv(list);
    }

    /** Runs a nested procedure with the session's arguments overlaid by these; its rows go to the callback. */
    public static void a(String procedure, qse session, vse arguments, bff callback) throws HttpException {
        MarketoHelpers.runOperation(procedure, session, arguments, callback);
    }
}
