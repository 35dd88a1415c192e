package FenvoZa;

/** Rows of a result, read forward. */
public interface ResultReader extends ResultRow {
    boolean next() throws Exception;
}
