package FenvoZa;

/** A constant value (a number, a string, a date) as a SqlValue. */
public class LiteralValue implements SqlValue {
    private final Object value;

    public LiteralValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
