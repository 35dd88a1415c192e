package FenvoZa;

/** A log taking a level (1 error ... 5 verbose), a category and a message or exception, under each caller's names. */
public interface LeveledLog {
    void log(int level, Object category, Object message);

    /**
     * Every other entry point goes to log unchanged, so an implementation supplies log alone.
     */
    default void write(int level, Object category, Object message) {
        log(level, category, message);
    }

    default void logMessage(int level, Object category, String message) {
        log(level, category, message);
    }

    default void logException(int level, Object category, Exception e) {
        log(level, category, e);
    }
}
