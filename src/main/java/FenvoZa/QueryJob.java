package FenvoZa;

/** One page of a paged read (BaseLeadQuery): the connection, the statement and its columns, the page token. */
public class QueryJob {
    private final MarketoContext connection;
    private final DataContext data;
    private final String pageToken;
    private final Session session;
    private final TraceLog trace;
    /**
     * Each job starts with its own state; setState lets the pages of one query share a single
     * store.
     */
    private StateStore state = new StateStore();

    public QueryJob(MarketoContext connection, SqlStatement statement, ColumnCollection columns, String pageToken) {
        this.connection = connection;
        this.data = new DataContext(statement, columns);
        this.pageToken = pageToken;
        // Online unless the Offline property is true; a missing value counts as false.
        this.session = new Session(connection, !PlatformUtils.toBoolean(connection.getProperty("Offline"), false));
        // Trace entries go to the connection's logger.
        this.trace = new TraceLog(connection.getLogger());
    }

    public Session getSession() {
        return session;
    }

    /** The state the pages of one bulk query share (BulkExportCommand). */
    public StateStore getState() {
        return state;
    }

    public void setState(StateStore state) {
        this.state = state;
    }

    public Configuration getConfig() {
        return connection;
    }

    public DataContext getDataContext() {
        return data;
    }

    public TraceLog getTrace() {
        return trace;
    }

    /** The token of the page to read (null: the first). */
    public String getSourceName() {
        return pageToken;
    }

    public String getContinuationToken() {
        return pageToken;
    }
}
