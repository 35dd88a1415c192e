package FenvoZa;

/** Where the planner writes what it decided. */
public interface QueryLog {
    /**
     * Takes each message the planner logs, with the category it is logged under.
     */
    void write(LogMessage message, LogCategory category);
}
