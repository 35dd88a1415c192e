package FenvoZa;

/** A message of the query log. */
public class LogMessage {
    private final String text;

    private LogMessage(String text) {
        this.text = text;
    }

    public static LogMessage of(String text) {
        return new LogMessage(text);
    }

    /** The message of a text (of, under the name the planner calls). */
    public static LogMessage text(String text) {
        return of(text);
    }

    public static final LogMessage FETCHING_FIELDS = of("Fetching the columns of %s");
    public static final LogMessage FETCHING_SUFFIX = of(" from the service.");

    /** This message with its %s filled in. */
    public LogMessage format(String arg) {
        return of(String.format(text, arg));
    }

    public String getText() {
        return text;
    }

    /** Whether EXPLAIN leaves the message out: no, the engine's messages tell how the query runs. */
    public boolean isExplainSkipped() {
        return false;
    }
}
