package FenvoZa;

/**
 * Procedure metadata under the names StoredProcedure calls: the columns ProcedureCatalog declares (none for the other
 * procedures, whose output columns are those they set).
 */
public class nvb {
    /** Whether the session streams rows to a cursor; sessions collect their rows. */
    public static boolean c(qse session) {
        return false;
    }

    public static pqb b(qwb connection, String procedure) {
        return ProcedureCatalog.fill(new pqb(), procedure, true);
    }

    public static yfd a(qwb connection, String procedure) {
        return ProcedureCatalog.fill(new yfd(), procedure, false);
    }
}
