package FenvoZa;

/** A check that a running query asks whether it has been cancelled. */
public abstract class CancelCheckBase {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() throws Exception {
        return cancelled;
    }
}
