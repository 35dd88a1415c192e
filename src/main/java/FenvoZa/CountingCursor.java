package FenvoZa;

/** A cursor that knows how many rows its result has. */
public interface CountingCursor extends ResultCursor {
    int getTotalRows();
}
