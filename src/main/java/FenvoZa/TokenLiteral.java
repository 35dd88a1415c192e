package FenvoZa;

/** A literal of a query: a typed token. */
public class TokenLiteral extends LiteralExpression implements ParseItem {
    private final kub value;

    public TokenLiteral(kub value) {
        super(valueOf(value));
        this.value = value;
    }

    public TokenLiteral(LiteralType type, String text) {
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
