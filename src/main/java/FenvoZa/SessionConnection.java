package FenvoZa;

import java.util.Properties;

/** The connection of a query session. */
public interface SessionConnection {
    Properties getProperties();
}
