package FenvoZa;

/**
 * Procedure metadata under the names StoredProcedure calls. The first commit declares no procedure's parameters or
 * result columns (a procedure's output columns are those it sets), so both lists are empty.
 */
public class nvb {
    /** Whether the session streams rows to a cursor; sessions collect their rows. */
    public static boolean c(qse session) {
        return false;
    }

    public static pqb b(qwb connection, String procedure) {
        return new pqb();
    }

    public static yfd a(qwb connection, String procedure) {
        return new yfd();
    }
}
