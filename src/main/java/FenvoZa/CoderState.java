/*
 * Holds the LZMA coder state, which callers reset first and then step after each coded literal,
 * match or repeat.
 */
package FenvoZa;

/**
 * The twelve-state machine of LZMA: states below 7 follow a literal.
 */
final class CoderState {
    private int state;

    void reset() {
        state = 0;
    }

    int get() {
        return state;
    }

    boolean isLiteral() {
        return state < 7;
    }

    void literal() {
        // For example, state 7 gives 4, and 11 gives 5.
        state = state < 4 ? 0 : state < 10 ? state - 3 : state - 6;
    }

    void match() {
        state = state < 7 ? 7 : 10;
    }

    void longRep() {
        state = state < 7 ? 8 : 11;
    }

    void shortRep() {
        state = state < 7 ? 9 : 11;
    }
}
