/*
 * Base class for trace listeners that turns each begin or on*Statement call into a pair of entries
 * on two parallel stacks, a suspended flag and a start time. onError pops that pair, works out the
 * elapsed time and exposes it to logError through takeElapsed. In explain mode, statements flagged
 * as explain-skipped push a suspended entry, so nested onMessage, onCode, onNode and onEvent calls
 * are dropped until the matching onError. Subclasses implement the log* hooks; phase holds the
 * statement's priority only while a hook runs.
 */
package FenvoZa;

import java.util.Stack;

public abstract class AbstractTraceListener implements TraceListener {
    /**
     * Set by the constructor to "explain" or "tracing", depending on the explain flag.
     */
    protected final String label;
    protected int depth = 0;

    protected static final LogPriority defaultState =
        LogPriority.UNKNOWN;

    protected final Object lock = new Object();
    protected final int level;

    protected final String name;
    /**
     * When true, begin records a start time so onError can report elapsed milliseconds.
     */
    protected boolean timed;
    protected final boolean explain;
    protected boolean enabled = false;

    /**
     * Parallel to durations: every push on one is matched by a push on the other, and onError pops
     * both together.
     */
    private final BooleanStack suspended = new BooleanStack();
    private final LongStack durations = new LongStack();
    /**
     * Elapsed milliseconds for the logError call in progress, or -1 when there is none; read and
     * cleared by takeElapsed.
     */
    private long startMillis = -1L;
    protected LogPriority phase =
        defaultState;

    protected AbstractTraceListener(int level, String name, boolean explain) {
        this.level = level;
        this.name = name;
        this.explain = explain;
        this.label = explain ? "explain" : "tracing";
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Returns the complement of isExplainAllowed: true only in explain mode while the listener is
     * not enabled.
     */
    protected boolean isTracing() {
        if (!explain) { return false; }
        return !enabled;
    }

    protected boolean isExplainAllowed() {
        if (!explain) {
            return true;
        }
        return enabled;
    }

    protected abstract void logStart(ExecutionContext attrs, String strLine, String[] names, String[] values) throws Exception;
    protected abstract void logQuery(ExecutionContext attrs, String line) throws Exception;
    protected abstract void logQueryInstance(ExecutionContext attrs, String line, int instance) throws Exception;
    protected abstract void logTableQuery(TableReference table, String line) throws Exception;
    protected abstract void logText(String line) throws Exception;
    protected abstract void logError(Exception error, ExecutionResult request) throws Exception;
    protected abstract void logMessage(String type, LogCategory category) throws Exception;
    protected abstract void logCode(int code, String source) throws Exception;
    protected abstract void logNode(FilterNode node, QueryClause clause) throws Exception;
    protected abstract void logEvent(ExecutionContext message) throws Exception;

    /**
     * Acts only in explain mode for guarded statements; it pushes a suspended flag plus an untimed
     * -1 so the later onError still pops a matching pair.
     */
    private boolean shouldSkip(boolean guarded) {
        if (guarded && explain) {
            suspended.push(true);
            durations.push(-1L);
            return true;
        }
        return false;
    }

    @Override
    public void begin(ExecutionContext attrs, String statement, boolean prepare, int levelOverride) throws Exception {
        suspended.push(false);
        durations.push(timed ? now() : -1L);

        String[] names;
        String[] values;
        // Explain output replaces the statement text with fixed text and reports only new_query;
        // normal tracing also reports the instance number.
        if (explain) {
            names = new String[]{"new_query"};
            values = new String[]{Settings.booleanToString(prepare)};
            statement = "Prepare to execute";
        } else {
            names = new String[]{"instance", "new_query"};
            values = new String[]{Settings.intToString(levelOverride), Settings.booleanToString(prepare)};
        }
        phase = timed ? LogPriority.HIGH : defaultState;
        try {
            logStart(attrs, statement, names, values);
        } finally {
            phase = defaultState;
        }
    }

    @Override
    public void onStatement(ExecutionContext attrs, TraceStatement statement) throws Exception {
        if (shouldSkip(statement.isExplainSkipped())) {
            return;
        }
        suspended.push(false);
        durations.push(statement.isTimed() ? now() : -1L);
        phase = statement.getPriority();
        try {
            logQuery(attrs, statement.getText());
        } finally {
            phase = defaultState;
        }
    }

    @Override
    public void onStatementCount(ExecutionContext attrs, TraceStatement statement, int rows) throws Exception {
        if (shouldSkip(statement.isExplainSkipped())) {
            return;
        }
        suspended.push(false);
        durations.push(statement.isTimed() ? now() : -1L);
        phase = statement.getPriority();
        try {
            logQueryInstance(attrs, statement.getText(), rows);
        } finally {
            phase = defaultState;
        }
    }

    @Override
    public void onTableStatement(TableReference table, TraceStatement statement) throws Exception {
        if (shouldSkip(statement.isExplainSkipped())) {
            return;
        }
        suspended.push(false);
        durations.push(statement.isTimed() ? now() : -1L);
        phase = statement.getPriority();
        try {
            logTableQuery(table, statement.getText());
        } finally {
            phase = defaultState;
        }
    }

    @Override
    public void onStatementText(TraceStatement statement) throws Exception {
        if (shouldSkip(statement.isExplainSkipped())) {
            return;
        }
        suspended.push(false);
        durations.push(statement.isTimed() ? now() : -1L);
        phase = statement.getPriority();
        try {
            logText(statement.getText());
        } finally {
            phase = defaultState;
        }
    }

    @Override
    public void onError(Exception exception, ExecutionResult response) throws Exception {
        // Closes the entry opened by the latest begin or on*Statement call; suspended entries end
        // here without calling logError.
        boolean skip = suspended.pop();
        long start = durations.pop();
        if (skip) {
            startMillis = -1L;
            return;
        }
        // Example: a start of 1000 with now at 1250 gives startMillis 250; an untimed -1 entry
        // gives no elapsed value.
        if (start >= 0L) {
            startMillis = now() - start;
        } else {
            startMillis = -1L;
        }
        try {
            logError(exception, response);
        } finally {
            startMillis = -1L;
        }
    }

    @Override
    public void onMessage(LogMessage message, LogCategory category) throws Exception {
        // An empty stack peeks as false, so events that arrive before any begin are still logged.
        if (suspended.peek()) {
            return;
        }
        // In explain mode, messages marked explain-skipped are dropped.
        if (!explain || !message.isExplainSkipped()) {
            logMessage(message.getText(), category);
        }
    }

    @Override
    public void onCode(int code, String source, boolean optional) throws Exception {
        if (suspended.peek()) {
            return;
        }
        // Optional codes are reported only when not in explain mode.
        if (!explain || !optional) {
            logCode(code, source);
        }
    }

    @Override
    public void onNode(FilterNode node, QueryClause clause) throws Exception {
        if (suspended.peek()) {
            return;
        }
        logNode(node, clause);
    }

    @Override
    public void onEvent(ExecutionContext message) throws Exception {
        if (suspended.peek()) {
            return;
        }
        logEvent(message);
    }

    /**
     * Walks context, request and query while guarding each step against null; returns null if any
     * link is missing.
     */
    protected static TableReference extractTable(ExecutionContext message) {
        if (message == null) {
            return null;
        }
        ParsedQuery data = message.getRequest() == null ? null : message.getRequest().getQuery();
        if (data == null) {
            return null;
        }
        return data.getTable();
    }

    protected String describe(Object value, JsonMapper mapper) throws Exception {
        if (value instanceof Expression) {
            return mapper.writeExpression((Expression)value);
        }
        if (value instanceof QueryStatement) {
            return mapper.writeStatement((QueryStatement)value);
        }
        // The partial-clause markers are compared by identity, not by equals. Unrecognised values
        // yield null.
        if (value == QueryFilter.PARTIAL_WHERE) {
            return "WHERE (partial)";
        }
        if (value == QueryFilter.PARTIAL_GROUP_BY) {
            return "GROUP BY (partial)";
        }
        if (value instanceof SelectColumn) {
            return mapper.writeExpression((Expression)((SelectColumn)value).getExpression());
        }
        return null;
    }

    /**
     * One-shot: the value is cleared after it is read, so a second call during the same logError
     * returns null.
     */
    protected String takeElapsed() {
        if (startMillis < 0) {
            return null;
        }
        String duration = Settings.longToString(startMillis);
        startMillis = -1L;
        return duration;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    static class BooleanStack {

        private final Stack<Boolean> stack = new Stack<>();

        private BooleanStack() {}

        public void push(boolean value) {
            stack.push(value);
        }

        /**
         * An empty stack pops as false, so an unmatched onError is treated as not suspended.
         */
        public boolean pop() {
            if (isEmpty()) {
                return false;
            }
            return stack.pop();
        }

        public boolean peek() {
            if (isEmpty()) {
                return false;
            }
            return stack.peek();
        }

        public boolean isEmpty() {
            return stack.isEmpty();
        }
    }

    static class LongStack {

        private final Stack<Long> stack = new Stack<>();

        private LongStack() {}

        public void push(long value) {
            stack.push(value);
        }

        /**
         * An empty stack yields -1, which onError treats as untimed.
         */
        public long pop() {
            if (isEmpty()) {
                return -1;
            }
            return stack.pop();
        }

        public boolean isEmpty() {
            return stack.isEmpty();
        }
    }
}
