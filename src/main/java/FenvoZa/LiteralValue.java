package FenvoZa;

/** A constant value (a number, a string, a date) as a SqlValue. */
public class LiteralValue implements SqlValue {
    private final Object value;

    public LiteralValue(Object value) {
        this.value = value;
    }

    /** A literal of a type from its text (a NUMBER is a BigDecimal). */
    public LiteralValue(LiteralType type, String text) {
        // The conversion of LiteralExpression.valueOf: a NUMBER's text becomes a BigDecimal, and a
        // null text gives the NULL value.
        this(LiteralExpression.valueOf(new LiteralToken(type, text)));
    }

    public static LiteralValue nullValue() {
        return new LiteralValue(null);
    }

    @Override
    public Object getValue() {
        return value;
    }

    public ValueKind getKind() {
        // Only null and Number are told apart; booleans, text and dates are all OTHER.
        return value == null ? ValueKind.NULL : value instanceof Number ? ValueKind.NUMBER : ValueKind.OTHER;
    }

    /** The type declared with the literal: none here, it follows from the value (getSqlType). */
    public TypeInfo getTypeInfo() {
        return null;
    }

    /** The java.sql.Types code of the value (12 for NULL and text). */
    public int getSqlType() {
        return QueryRunner.typeOf(value, null);
    }
}
