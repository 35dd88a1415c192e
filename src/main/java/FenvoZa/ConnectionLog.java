package FenvoZa;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes log lines to the connection's LogSink (the one LogDriver.open gives ConnectionWrapper for Logfile, Verbosity
 * and LogModules; one opened from the same properties when the connection has none), up to the Verbosity level.
 */
public class ConnectionLog implements DriverLogger, ExportLogger {
    private final ConnectorConfig config;
    private LogSink sink;

    public ConnectionLog(ConnectorConfig config) {
        this.config = config;
    }

    public void setSink(LogSink sink) {
        this.sink = sink;
    }

    @Override
    public synchronized void log(int level, Object category, Object message) {
        // Without a set sink, every call opens one from the connection properties. A null result
        // means nothing is logged.
        LogSink out = sink != null ? sink : LogDriver.open("Marketo", config.getProperty("Logfile"),
                config.getProperty("Verbosity"), config.getProperty("LogModules"));
        if (out == null || !out.isLoggable(level)) {
            return;
        }
        StringWriter text = new StringWriter();
        if (message instanceof Throwable) {
            ((Throwable) message).printStackTrace(new PrintWriter(text));
        } else {
            text.write(String.valueOf(message));
        }
        try {
            // The category is both the module and the first placeholder. trim() drops the stack
            // trace's trailing line break.
            out.log(level, String.valueOf(category), "[{0}] {1}", category, text.toString().trim());
        } catch (Exception ignored) {
            // logging must not fail the operation
        }
    }
}
