package FenvoZa;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Writes log lines to the Logfile property's file when their level is within Verbosity (default 1). */
public class ConnectionLog implements DriverLogger, ExportLogger {
    private final ConnectorConfig config;

    public ConnectionLog(ConnectorConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void log(int level, Object category, Object message) {
        String file = config.getProperty("Logfile");
        if (PlatformUtils.isEmpty(file) || level > Settings.parseInt(config.getProperty("Verbosity"), 1)) {
            return;
        }
        StringWriter text = new StringWriter();
        if (message instanceof Throwable) {
            ((Throwable) message).printStackTrace(new PrintWriter(text));
        } else {
            text.write(String.valueOf(message));
        }
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(new java.util.Date() + " [" + level + "|" + category + "] " + text.toString().trim() + System.lineSeparator());
        } catch (Exception ignored) {
            // logging must not fail the operation
        }
    }
}
