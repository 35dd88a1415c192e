package FenvoZa;

/**
 * Rows can be read by position with getValue or in order with next and getString.
 */
public interface RowSource {
    public Object getValue(int row, int col) throws HttpException;

    public int getRowCount();

    public void rewind() throws HttpException;

    /** Moves to the next row; false after the last. */
    public boolean next();

    /** The value of a column of the current row, as text. */
    public String getString(int col);
}
