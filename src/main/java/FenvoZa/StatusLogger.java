package FenvoZa;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the engine's messages of a session to the connection's log (module SQL, level 3) when it has one, else to
 * java.util.logging ("FenvoZa.query"), the category first.
 */
public class StatusLogger {
    private static final Logger LOG = Logger.getLogger("FenvoZa.query");

    private final ConnectorLogger log;

    public StatusLogger() {
        this(null);
    }

    public StatusLogger(ConnectorLogger log) {
        this.log = log;
    }

    public void log(LogMessage message, LogCategory category) {
        if (log != null) {
            log.log(3, "SQL", "[" + category + "] " + message.getText()); // the module that LogModules names
        } else {
            LOG.log(Level.FINE, "[{0}] {1}", new Object[] {category, message.getText()});
        }
    }
}
