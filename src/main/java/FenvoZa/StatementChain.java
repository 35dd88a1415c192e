package FenvoZa;

/** A statement of a chain: running it runs the statement it wraps first, then its own step (runStep). */
public abstract class StatementChain {
    private final StatementChain wrapped;

    protected StatementChain(StatementChain wrapped) {
        this.wrapped = wrapped;
    }

    protected abstract void runStep(OperationCallback cb) throws Exception;

    /** Runs the chain up to this statement, one after the other; the rows of each go to the callback. */
    public void run(OperationCallback cb) throws Exception {
        // The innermost wrapped statement runs first, so steps run in wrapping order; a null
        // wrapped ends the recursion.
        if (wrapped != null) {
            wrapped.run(cb);
        }
        runStep(cb);
    }
}
