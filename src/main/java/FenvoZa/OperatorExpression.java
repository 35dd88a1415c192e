/*
 * Evaluates a comparison predicate over a row with SQL three-valued logic, returning true, false
 * or null for unknown. evaluate computes the left operand first and then dispatches on the
 * operator. IS, DISTINCT FROM, IN and BETWEEN read the right side in their own way; every other
 * operator evaluates it once and gives null if either side is null. All ordering goes through
 * compare, which coerces mixed types through number, time and truth, while LIKE is matched by a
 * regex built from the pattern.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

/**
 * A predicate: left operand, comparison and right operand. For IN the right operand is a ListExpression or a
 * SubqueryExpression, for BETWEEN a ListExpression of the two bounds, for IS [NOT] the NULL literal.
 */
public class OperatorExpression extends ConditionExpression {
    private SqlNode left;
    private final ComparisonOperator operator;
    private SqlNode right;

    public OperatorExpression(SqlNode left, ComparisonOperator operator, SqlNode right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public SqlNode getLeftOperand() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public SqlNode getRightOperand() {
        return right;
    }

    /** The right operand: the value, or the list of IN or BETWEEN. */
    @Override
    public SqlNode getOperand() {
        return right;
    }

    @Override
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        // Both operands are rewritten before f sees this node, so the rewrite runs bottom-up.
        left = apply(left, f);
        right = apply(right, f);
        return f.apply(this);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        Object a = left.evaluate(context, row);
        switch (operator) {
            case IS:
            case IS_NOT:
                // The right operand is never evaluated here and the result is never null: IS is
                // true exactly when a is null.
                return (a == null) == (operator == ComparisonOperator.IS);
            case DISTINCT_FROM:
            case NOT_DISTINCT_FROM:
                Object d = right.evaluate(context, row);
                // Two nulls count as the same and one null as different, so unlike EQUAL this
                // never yields null.
                boolean same = a == null ? d == null : d != null && compare(a, d) == 0;
                return same == (operator == ComparisonOperator.NOT_DISTINCT_FROM);
            case IN:
            case NOT_IN:
                // A null left operand makes both IN and NOT IN unknown before the list is even
                // read.
                if (a == null) {
                    return null;
                }
                List<?> values = right instanceof SubqueryExpression ? ((SubqueryExpression) right).values(context)
                        : ((ListExpression) right).values(context, row);
                // A null in the list cannot prove a match, so when nothing matches the result is
                // unknown instead of false. For example, 1 NOT IN (2, NULL) gives null, while 1 IN
                // (1, NULL) gives true.
                boolean unknown = false;
                for (Object v : values) {
                    if (v == null) {
                        unknown = true;
                    } else if (compare(a, v) == 0) {
                        return operator == ComparisonOperator.IN;
                    }
                }
                return unknown ? null : operator == ComparisonOperator.NOT_IN;
            case BETWEEN:
            case NOT_BETWEEN:
                // The list holds the low bound and then the high bound, and both ends are
                // inclusive, so 5 BETWEEN 1 AND 5 is true.
                List<?> b = ((ListExpression) right).values(context, row);
                if (a == null || b.get(0) == null || b.get(1) == null) {
                    return null;
                }
                return (compare(a, b.get(0)) >= 0 && compare(a, b.get(1)) <= 0)
                        == (operator == ComparisonOperator.BETWEEN);
            default:
        }
        // For the remaining operators the right side is evaluated only here, once.
        Object c = right.evaluate(context, row);
        if (a == null || c == null) {
            return null;
        }
        switch (operator) {
            case LIKE:
            case NOT_LIKE:
                return like(a.toString(), c.toString()) == (operator == ComparisonOperator.LIKE);
            case EQUAL:
                return compare(a, c) == 0;
            case NOT_EQUAL:
                return compare(a, c) != 0;
            case SMALLER:
                return compare(a, c) < 0;
            case SMALLER_EQUAL:
                return compare(a, c) <= 0;
            case BIGGER:
                return compare(a, c) > 0;
            default:
                // Any operator not named above falls through to the >= test.
                return compare(a, c) >= 0;
        }
    }

    /**
     * % becomes .* and _ becomes ., and every other char is quoted so regex metacharacters match
     * literally; there is no escape character. The match is case-insensitive, DOTALL lets % span
     * line breaks, and the whole string must match, so 'abc' LIKE 'a_' is false.
     */
    static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches();
    }

    /** Compares two non-null values: numbers by value, dates by time, a string with a number or date converted,
     * strings without regard to case. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        // When either side is a number, both are read as BigDecimal. If one fails to parse (for
        // example 'abc' against 5), the code falls through to the string comparison at the end
        // instead of throwing. compareTo ignores scale, so 5 and "5.0" are equal.
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a), y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        } else if (a instanceof java.util.Date || b instanceof java.util.Date) {
            Long x = time(a), y = time(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        } else if (a instanceof Boolean || b instanceof Boolean) {
            // false sorts before true, and a value that truth reads as null counts as false.
            return Boolean.compare(truth(a) == Boolean.TRUE, truth(b) == Boolean.TRUE);
        } else if (a.getClass() == b.getClass() && a instanceof Comparable && !(a instanceof String)) {
            // Values of the same class other than strings use their own order; strings skip this
            // branch and reach the case-insensitive comparison.
            return ((Comparable<Object>) a).compareTo(b);
        }
        // strings compare without regard to case, as QueryEngineMode does by default
        return a.toString().compareToIgnoreCase(b.toString());
    }

    static BigDecimal number(Object v) {
        try {
            // Double and Float go through valueOf, which uses the shortest decimal text, so 0.1
            // becomes 0.1 and not its exact binary expansion.
            return v instanceof BigDecimal ? (BigDecimal) v : v instanceof Double || v instanceof Float
                    ? BigDecimal.valueOf(((Number) v).doubleValue()) : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Long time(Object v) {
        if (v instanceof java.util.Date) {
            return ((java.util.Date) v).getTime();
        }
        try {
            String s = v.toString().trim();
            // Text of up to 10 chars is read as a yyyy-mm-dd date, and longer text is parsed into
            // a Timestamp. A parse failure gives null, and compare then falls back to strings.
            return s.length() <= 10 ? java.sql.Date.valueOf(s).getTime()
                    : Timestamp.valueOf(DateTimeValue.parse(s, false, true).t).getTime(); // a zone: its UTC wall time
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The truth of a value: null is unknown, numbers are true when not 0, strings 'true'/'1'. */
    static Boolean truth(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        // Only "true" in any case, or exactly "1", is true; any other string, "yes" included, is
        // false and never null.
        return "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim());
    }

    @Override
    public String toString() {
        // BETWEEN prints its list as "low AND high", while other operators print the right operand
        // as it is.
        String r = operator == ComparisonOperator.BETWEEN || operator == ComparisonOperator.NOT_BETWEEN
                ? ((ListExpression) right).getItems().get(0) + " AND " + ((ListExpression) right).getItems().get(1)
                : right.toString();
        return left + " " + operator.getText() + " " + r;
    }
}
