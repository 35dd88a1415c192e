package FenvoZa;

/** A literal of a statement built in code; "@name" text is a parameter. */
public class SqlParameter extends LiteralExpression implements ValueExpression {
    /**
     * The text is kept as given; a leading "@" is what marks it as a parameter.
     */
    public SqlParameter(String text) {
        super(text);
    }

    public SqlParameter(LiteralType type, String text) {
        super(type, text);
    }
}
