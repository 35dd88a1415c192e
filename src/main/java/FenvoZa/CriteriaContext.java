package FenvoZa;

/** Where a condition handed to a CriteriaListener stands (the clause of the statement). */
public interface CriteriaContext {
}
