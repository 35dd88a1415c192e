package FenvoZa;

/** A literal of a query: a typed token. */
public class lub extends LiteralExpression implements ParseItem {
    private final LiteralToken value;

    public lub(LiteralToken value) {
        super(valueOf(value));
        this.value = value;
    }

    public lub(mub type, String text) {
        this(new LiteralToken(type, text));
    }

    @Override
    public LiteralToken getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.getString(null);
    }
}
