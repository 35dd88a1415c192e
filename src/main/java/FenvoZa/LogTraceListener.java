/*
 * Turns each trace callback of AbstractTraceListener into one text line and passes it to the
 * consumer given at construction, with the inherited name and label as a prefix. The constructor
 * switches timing on and enables the listener, so logError can append the elapsed milliseconds
 * that takeElapsed reports.
 */
package FenvoZa;

import java.util.function.Consumer;

/** Writes the trace of each query as lines of text (to the connection's log, or java.util.logging by default). */
public class LogTraceListener extends AbstractTraceListener {
    private final Consumer<String> out;

    public LogTraceListener(int level, String name, boolean explain, Consumer<String> out) {
        super(level, name, explain);
        this.out = out;
        this.timed = true;
        setEnabled(true);
    }

    private void write(String line) {
        out.accept(name + " " + label + ": " + line);
    }

    @Override
    protected void logStart(ExecutionContext attrs, String strLine, String[] names, String[] values) {
        StringBuilder sb = new StringBuilder("begin ").append(strLine);
        // names and values are read in parallel, so values must hold at least names.length
        // entries; names {a, b} with values {1, 2} give begin X [a=1, b=2], and with no names the
        // brackets are left out.
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? " [" : ", ").append(names[i]).append('=').append(values[i])
                    .append(i == names.length - 1 ? "]" : "");
        }
        write(sb.toString());
    }

    @Override
    protected void logQuery(ExecutionContext attrs, String line) {
        write("query " + line);
    }

    @Override
    protected void logQueryInstance(ExecutionContext attrs, String line, int instance) {
        write("query " + line + " (" + instance + " rows)");
    }

    @Override
    protected void logTableQuery(TableReference table, String line) {
        write("table " + table + ": " + line);
    }

    @Override
    protected void logText(String line) {
        write(line);
    }

    @Override
    protected void logError(Exception error, ExecutionResult request) {
        // An error takes precedence over the row count; with no error and no request the line is
        // just done, and the in N ms suffix appears only when takeElapsed gives a non-null value.
        String ms = takeElapsed();
        write((error != null ? "failed: " + error.getMessage()
                : "done" + (request == null ? "" : ", " + request.getRowCount() + " rows"))
                + (ms == null ? "" : " in " + ms + " ms"));
    }

    @Override
    protected void logMessage(String type, LogCategory category) {
        write("[" + category + "] " + type);
    }

    @Override
    protected void logCode(int code, String source) {
        write("code " + code + " from " + source);
    }

    @Override
    protected void logNode(FilterNode node, QueryClause clause) {
        write(clause + " node " + node);
    }

    @Override
    protected void logEvent(ExecutionContext message) {
        write("event on " + extractTable(message));
    }
}
