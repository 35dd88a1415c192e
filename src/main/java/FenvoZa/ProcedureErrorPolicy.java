package FenvoZa;

/** Decides which errors of a procedure become its outputs (Success=false, Details) instead of ending the statement. */
public class ProcedureErrorPolicy {
    /** The errors a procedure reports about its own work (ProcedureException). */
    public static boolean becomesOutput(HttpException e) {
        // Only ProcedureException and its subclasses become outputs; every other error ends the
        // statement.
        return e instanceof ProcedureException;
    }
}
