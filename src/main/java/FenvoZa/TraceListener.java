package FenvoZa;

/** Receives the stages of running a statement, for the query log (AbstractTraceListener). */
public interface TraceListener {
    void begin(ExecutionContext attrs, String statement, boolean prepare, int levelOverride) throws Exception;

    void onStatement(ExecutionContext attrs, TraceStatement statement) throws Exception;

    void onStatementCount(ExecutionContext attrs, TraceStatement statement, int rows) throws Exception;

    void onTableStatement(TableReference table, TraceStatement statement) throws Exception;

    void onStatementText(TraceStatement statement) throws Exception;

    /** Ends the stage begun last: with the error it failed with, or null. */
    void onError(Exception exception, ExecutionResult response) throws Exception;

    void onMessage(LogMessage message, LogCategory category) throws Exception;

    void onCode(int code, String source, boolean optional) throws Exception;

    void onNode(FilterNode node, QueryClause clause) throws Exception;

    void onEvent(ExecutionContext message) throws Exception;
}
