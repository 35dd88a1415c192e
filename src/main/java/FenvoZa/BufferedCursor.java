package FenvoZa;

/** A cursor that holds the rows it has fetched. */
public interface BufferedCursor extends ResultCursor {
    int getFetchedRows();
}
