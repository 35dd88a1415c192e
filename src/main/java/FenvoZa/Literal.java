package FenvoZa;

/** A typed literal of a query built in code (TokenLiteral). */
public class Literal extends TokenLiteral implements ValueExpression {
    public Literal(LiteralType type, String text) {
        super(type, text);
    }

    public String getText() {
        // The text is the toString of this TokenLiteral.
        return String.valueOf(this);
    }
}
