package FenvoZa;

/** A constant value (a number, a string, a date) as a SqlValue. */
public class LiteralValue implements SqlValue {
    private final Object value;

    public LiteralValue(Object value) {
        this.value = value;
    }

    /** A literal of a type from its text (a NUMBER is a BigDecimal). */
    public LiteralValue(mub type, String text) {
        this(LiteralExpression.valueOf(new kub(type, text)));
    }

    @Override
    public Object getValue() {
        return value;
    }
}
