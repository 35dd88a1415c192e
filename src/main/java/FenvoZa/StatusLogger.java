package FenvoZa;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes the engine's messages of a session to java.util.logging ("FenvoZa.query"), the category first. */
public class StatusLogger {
    private static final Logger LOG = Logger.getLogger("FenvoZa.query");

    public void log(LogMessage message, LogCategory category) {
        LOG.log(Level.FINE, "[{0}] {1}", new Object[] {category, message.getText()});
    }
}
