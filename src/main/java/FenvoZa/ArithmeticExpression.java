/*
 * Evaluates a binary or unary arithmetic node over BigDecimal, then narrows the result back to the
 * operand kinds. A null on either side yields null, while || and non-numeric + concatenate. Errors
 * carry SQLSTATE codes.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.function.UnaryOperator;

/** Arithmetic: + - * / % on numbers, || (and + on strings) as concatenation, unary minus (left is null). */
public class ArithmeticExpression extends SqlNode {
    private SqlNode left;
    private final String operator;
    private SqlNode right;

    public ArithmeticExpression(SqlNode left, String operator, SqlNode right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String getOperator() {
        return operator;
    }

    public SqlNode getLeft() {
        return left;
    }

    public SqlNode getRight() {
        return right;
    }

    @Override
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        // Children are rewritten before the node itself, so f sees operands that are already
        // transformed.
        left = apply(left, f);
        right = apply(right, f);
        return f.apply(this);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        // A unary minus has no left side; 0 is used there so that the null check only looks at the
        // operand.
        Object a = left == null ? 0 : left.evaluate(context, row), b = right.evaluate(context, row);
        if (a == null || b == null) {
            return null;
        }
        BigDecimal x = OperatorExpression.number(a), y = OperatorExpression.number(b);
        // && binds tighter than ||, so + concatenates only when a side is not numeric: 'a' + 1
        // gives "a1".
        if ("||".equals(operator) || "+".equals(operator) && (x == null || y == null)) {
            return String.valueOf(a) + b;
        }
        if (x == null || y == null) {
            throw new java.sql.SQLException("Cannot apply " + operator + " to '" + a + "' and '" + b + "'.", "22018");
        }
        if (left == null) {
            // Negation is delegated to NegateExpression, applied to a literal holding the right
            // value.
            java.util.List<ExpressionNode> value = java.util.List.of(r -> new LiteralValue(b));
            return new NegateExpression(null, value).evaluate(null).getValue();
        }
        // Only Double, not Float, marks the result as floating.
        boolean integral = isIntegral(a) && isIntegral(b), floating = a instanceof Double || b instanceof Double;
        if ((operator.equals("/") || operator.equals("%")) && y.signum() == 0) {
            throw new java.sql.SQLException("Division by zero.", "22012");
        }
        BigDecimal r;
        switch (operator) {
            case "+":
                r = x.add(y);
                break;
            case "-":
                r = x.subtract(y);
                break;
            case "*":
                r = x.multiply(y);
                break;
            case "%":
                r = x.remainder(y);
                break;
            default:
                // Integer operands divide with truncation, so 7 / 2 gives 3. Otherwise DECIMAL128
                // division to 34 digits is used, so decimals 7.5 / 2 give 3.75.
                r = integral ? x.divideToIntegralValue(y) : x.divide(y, MathContext.DECIMAL128);
        }
        if (integral) {
            long v = r.longValue();
            // An Integer is returned when the result fits in an int and no operand is a Long: 2 +
            // 3 is Integer 5, while 2000000000 + 2000000000 becomes Long 4000000000.
            return v == (int) v && !(a instanceof Long || b instanceof Long) ? (Object) (int) v : (Object) v;
        }
        return floating ? (Object) r.doubleValue() : r;
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    @Override
    public String toString() {
        return left == null ? "-" + right : "(" + left + " " + operator + " " + right + ")";
    }
}
