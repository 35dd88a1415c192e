package FenvoZa;

/** Where a query's planning steps are logged (Logs.trace). */
public class TraceSink {
    private final Query query;

    public TraceSink(Query query) {
        this.query = query;
    }

    public void record(PlanResult plan, Object result) {
        Logs.forContext(null).log(LogMessage.of("plan " + plan + " of " + query
                + (result == null ? "" : ": " + result)), LogCategory.COMMENTS);
    }
}
