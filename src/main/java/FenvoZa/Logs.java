package FenvoZa;

/** The logger of a session: the session's own StatusLogger when it has one, else the shared one. */
public final class Logs {
    private static final StatusLogger SHARED = new StatusLogger();

    private Logs() {
    }

    public static StatusLogger forContext(Object session) {
        return session instanceof StatusLogger s ? s : SHARED;
    }
}
