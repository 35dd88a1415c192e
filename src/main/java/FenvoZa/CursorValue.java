package FenvoZa;

/** A value of a cursor's row (its value: getValue()). */
public class CursorValue {
    private final Object value;

    /**
     * Holds the value as given, null included; getValue returns that same reference.
     */
    public CursorValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
