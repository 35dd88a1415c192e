package FenvoZa;

/** A cursor over rows: attach, more results, next, position, close, columns, values, counts. */
public interface RowSetCursor {
    void attach(CursorContext context);

    boolean getMoreResults() throws Exception;

    boolean next() throws Exception;

    boolean absolute(int row) throws Exception;

    void close() throws Exception;

    CursorColumn[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    Object getValueAt(int row, int column) throws Exception;

    int getColumnCount();

    int getUpdateCount() throws Exception;
}
