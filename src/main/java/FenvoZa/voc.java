package FenvoZa;

/** A statement of a chain: running it runs the statement it wraps first, then its own step a. */
public abstract class voc {
    private final voc wrapped;

    protected voc(voc wrapped) {
        this.wrapped = wrapped;
    }

    protected abstract void a(OperationCallback cb) throws Exception;

    /** Runs the chain up to this statement, one after the other; the rows of each go to the callback. */
    public void run(OperationCallback cb) throws Exception {
        if (wrapped != null) {
            wrapped.run(cb);
        }
        a(cb);
    }
}
