package FenvoZa;

/** A literal of a query: a typed token. */
public class lub extends LiteralExpression implements ParseItem {
    private final kub value;

    public lub(kub value) {
        super(valueOf(value));
        this.value = value;
    }

    public lub(LiteralType type, String text) {
        this(new kub(type, text));
    }

    @Override
    public kub getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.getString(null);
    }
}
