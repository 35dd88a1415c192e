package FenvoZa;

/** Where a cursor stands in its source's rows: the position of the next row, the row width and its connection. */
public class CursorState {
    private final int position;
    private final int width;
    private final ConnectionHandle connection;

    private CursorState(int position, int width, ConnectionHandle connection) {
        this.position = position;
        this.width = width;
        this.connection = connection;
    }

    /** The state before the first row of a source (a RowTable gives the row width). */
    public static CursorState of(Object source) {
        return new CursorState(0, source instanceof RowTable ? ((RowTable) source).getColumnNames().length : 0,
                new ConnectionHandle());
    }

    public CursorState advance(Object source) {
        return new CursorState(position + 1, width, connection);
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public ConnectionHandle getConnection() {
        return connection;
    }
}
