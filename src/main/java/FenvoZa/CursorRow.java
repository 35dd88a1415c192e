package FenvoZa;

/** One row of a Cursor. */
public interface CursorRow extends ResultRow {
}
