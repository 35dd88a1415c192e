package FenvoZa;

/** The trace of a paged read: messages to the connection log, and the token of the next page. */
public class TraceLog {
    private final LeveledLog log;
    private String nextToken;

    public TraceLog(LeveledLog log) {
        this.log = log;
    }

    public void log(String message) {
        // Every message goes to the log at the same level and category.
        log.log(3, LogCategory.GENERAL, message);
    }

    /**
     * null until set; holds whatever the last call left.
     */
    public void setNextToken(String token) {
        this.nextToken = token;
    }

    public String getNextToken() {
        return nextToken;
    }
}
