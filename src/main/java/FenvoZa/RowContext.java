package FenvoZa;

/** The row an expression node is evaluated on. */
public interface RowContext {
}
