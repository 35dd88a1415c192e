package FenvoZa;

/** A literal of a query: a typed token. */
public class TokenLiteral extends LiteralExpression implements ParseItem {
    private final LiteralToken value;

    public TokenLiteral(LiteralToken value) {
        // The parent holds the token's value, while the token itself keeps its type and text for
        // getValue and toString.
        super(valueOf(value));
        this.value = value;
    }

    public TokenLiteral(LiteralType type, String text) {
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
