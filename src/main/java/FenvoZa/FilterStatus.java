package FenvoZa;

/** How much of a statement a filter pushes down: all, a part, nothing. */
public enum FilterStatus {
    None, Partial, Complete
}
