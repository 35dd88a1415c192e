package FenvoZa;

/** How a plan is run: to fetch rows or only to describe them. */
public enum ExecutionMode {
    EXECUTE, DESCRIBE
}
