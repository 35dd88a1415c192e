package FenvoZa;

import java.math.BigDecimal;
import java.util.Date;

/** A constant: a string, a number (Integer, Long or BigDecimal), a boolean, a date or timestamp, or NULL. */
public class LiteralExpression extends SqlNode implements ConstantNode {
    private final Object value;

    public LiteralExpression(Object value) {
        this.value = value;
    }

    /** A literal of a type given as text ("@name": a parameter of a statement built in code). */
    public LiteralExpression(LiteralType type, String text) {
        // A NUMBER's text becomes a BigDecimal, so text that is no number throws
        // NumberFormatException here; a null text stays null, the NULL literal.
        this(type == LiteralType.NUMBER && text != null ? new BigDecimal(text) : text);
    }

    public String getText() {
        return value == null ? null : value.toString();
    }

    /** The value of a literal token: a number for NUMBER, else its text (null for the NULL literal). */
    static Object valueOf(LiteralToken token) {
        String t = token.getString(null);
        // Only a number's text is trimmed; a string keeps its spaces.
        return t != null && token.getType() == LiteralType.NUMBER ? new BigDecimal(t.trim()) : t;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNullLiteral() {
        return value == null;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) {
        return value;
    }

    /** The type of the value; a number's precision and scale are those of its digits (DecimalValueType). */
    @Override
    public TypeInfo resolveType(EvaluationContext context) throws Exception {
        return new DecimalValueType(new LiteralValue(value)).getTypeInfo(context);
    }

    @Override
    public String toString() {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number || value instanceof Boolean) {
            // toPlainString keeps a BigDecimal out of exponent form: 1E+3 is written 1000.
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        // Single quotes are doubled: it's becomes 'it''s'.
        String s = "'" + value.toString().replace("'", "''") + "'";
        // Timestamp is tested first because it extends java.util.Date; any other Date,
        // java.sql.Date among them, gets the {d ...} form.
        return value instanceof java.sql.Timestamp ? "{ts " + s + "}" : value instanceof Date ? "{d " + s + "}" : s;
    }
}
