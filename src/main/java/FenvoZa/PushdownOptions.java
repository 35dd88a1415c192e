package FenvoZa;

/**
 * Options of a pushdown: whether NULL keys are kept, the most keys per slice (-1: no limit, -2: as many as the first
 * read).
 */
public interface PushdownOptions {
    boolean isKeepNulls();
    int getRowLimit();
}
