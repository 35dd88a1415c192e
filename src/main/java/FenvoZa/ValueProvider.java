package FenvoZa;

/** The row a planner expression node reads its values from. */
public interface ValueProvider extends RowCursor {
}
