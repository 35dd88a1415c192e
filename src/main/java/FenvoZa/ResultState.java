package FenvoZa;

/** How much of a condition a source takes: all, a part, nothing. */
public enum ResultState {
    Complete, Partial, None
}
