package FenvoZa;

/**
 * What an activity read works on: the connection, the statement, the table and its columns, the page size and bookmark.
 */
public class SourceMetadata {
    final MarketoContext connection;
    final SqlStatement statement;
    final ObjectDescriptor table;
    final ColumnCollection columns;
    final int pageSize;
    /**
     * The only field that changes; all the others are fixed by the constructor.
     */
    private String bookmark;

    public SourceMetadata(MarketoContext connection, SqlStatement statement, ObjectDescriptor table,
            ColumnCollection columns, int pageSize) {
        this.connection = connection;
        this.statement = statement;
        this.table = table;
        this.columns = columns;
        this.pageSize = pageSize;
    }

    /** The statement (the read's settings: WHERE and columns). */
    public SqlStatement getSettings() {
        return statement;
    }

    /** Where the read goes on from: "pagingToken,endMillis"; null to start from the filter. */
    public String getBookmark() {
        return bookmark;
    }

    /**
     * Setting null makes the next read start again from the filter rather than from a paging
     * token.
     */
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }
}
