package FenvoZa;

/** A statement as the trace shows it: its text, whether its time is taken, and its priority. */
public class TraceStatement {
    private final String text;
    private final boolean timed;

    public TraceStatement(String text, boolean timed) {
        this.text = text;
        this.timed = timed;
    }

    public String getText() {
        return text;
    }

    public boolean isTimed() {
        return timed;
    }

    /** Whether EXPLAIN leaves it out: only untimed statements. */
    public boolean isExplainSkipped() {
        return !timed;
    }

    public LogPriority getPriority() {
        return timed ? LogPriority.HIGH : LogPriority.NORMAL;
    }
}
