/*
 * Cancellation check whose isCancelled reports false on every call, so work never stops.
 */
package FenvoZa;

public final class NeverCancelled extends CancelCheckBase
{
    private final Progress source;

    public NeverCancelled(Progress source) {
        this.source = source;
    }

    @Override
    public boolean isCancelled() throws Exception {
        return false;
    }
}
