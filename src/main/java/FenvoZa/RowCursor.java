package FenvoZa;

/** The row an expression is evaluated on (the engine's cursor position). */
public interface RowCursor {
}
