package FenvoZa;

/** The connection log taking a message pattern with {0}, {1}... arguments. */
public interface DriverLogger extends ConnectorLogger {
    default void log(int level, LogCategory category, String pattern, Object... args) {
        log(level, category, (Object) Messages.format(pattern, args));
    }
}
