package FenvoZa;

/** A SELECT run as a unit under a wrapper; Immediate: sent to its source as it stands (with a pushed limit). */
public class WrappedSelect extends SelectStatement {
    public enum Mode {
        Immediate
    }

    private final Mode mode;

    public WrappedSelect(SelectStatement inner, boolean wrapped, Mode mode) {
        copyFrom(inner);
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }
}
