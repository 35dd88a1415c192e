package FenvoZa;

/** A table's source as the rewriters see it. */
public interface DataSource {
    /** Whether a LIMIT of a bare SELECT (no WHERE, ORDER BY, grouping) may be pushed to the source. */
    boolean supportsCount();
}
