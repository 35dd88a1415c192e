/*
 * Static helpers for SQL arithmetic on SqlValue operands, each returning a new LiteralValue. A
 * null operand gives a null result; a float or double operand is computed as double, and other
 * numbers go through OperatorExpression.number as BigDecimal and come back as long unless a
 * decimal was involved.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.math.MathContext;

/** Arithmetic on values with numeric promotion: a double with any number is a double, else a decimal is a decimal. */
public final class ValueMath {
    private ValueMath() {
    }

    public static SqlValue add(SqlValue a, SqlValue b, EvalContext context) throws Exception {
        Object x = a.getValue(), y = b.getValue();
        if (x == null || y == null) {
            return new LiteralValue(null);
        }
        if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
            return new LiteralValue(context.getTypeConverter().toDouble(x, 0)
                    + context.getTypeConverter().toDouble(y, 0));
        }
        BigDecimal sum = OperatorExpression.number(x).add(OperatorExpression.number(y));
        // A sum with no decimal operand must fit a long: Integer 2 plus Integer 3 gives Long 5,
        // and a sum beyond long range throws ArithmeticException.
        return new LiteralValue(x instanceof BigDecimal || y instanceof BigDecimal ? sum
                : (Object) sum.longValueExact());
    }

    /** The value with its sign changed (NULL stays NULL); a number keeps its type. */
    public static SqlValue negate(SqlValue a) {
        Object x = a.getValue();
        return new LiteralValue(x == null ? null : x instanceof Double ? (Object) (-((Double) x))
                : x instanceof Float ? (Object) (-((Float) x)) : x instanceof Integer ? (Object) (-((Integer) x))
                : x instanceof Long ? (Object) (-((Long) x)) : OperatorExpression.number(x).negate());
    }

    public static SqlValue divide(SqlValue a, long divisor) throws Exception {
        Object x = a.getValue();
        if (x == null || x instanceof Double || x instanceof Float) {
            return new LiteralValue(x == null ? null : ((Number) x).doubleValue() / divisor);
        }
        // DECIMAL128 caps the quotient at 34 digits, so 1 / 3 does not throw, though a divisor of
        // 0 does. For a non-decimal operand, 10 / 4 gives decimal 2.5 and 10 / 5 gives Long 2.
        BigDecimal d = OperatorExpression.number(x).divide(BigDecimal.valueOf(divisor), MathContext.DECIMAL128);
        return new LiteralValue(x instanceof BigDecimal ? d
                : d.stripTrailingZeros().scale() <= 0 ? (Object) d.longValue() : d);
    }
}
