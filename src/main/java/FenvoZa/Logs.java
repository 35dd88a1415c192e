package FenvoZa;

/** The logger of a session: the session's own StatusLogger when it has one, else the shared one. */
public final class Logs {
    private static final StatusLogger SHARED = new StatusLogger();

    private Logs() {
    }

    /** The connection a cursor state reads through. */
    public static ConnectionHandle connectionFor(CursorState state) {
        return state.getConnection();
    }

    /** Where the planning of a query is logged. */
    public static TraceSink trace(Query query) {
        return new TraceSink(query);
    }

    public static StatusLogger forContext(Object session) {
        return session instanceof StatusLogger ? (StatusLogger) session : SHARED;
    }
}
