/*
 * Lists the comparison operators, each with the SQL text it is written as, which getText returns.
 */
package FenvoZa;

/** The comparison of a predicate (OperatorExpression) and its SQL text. */
public enum ComparisonOperator implements Operator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    /**
     * Each negated form carries its own full text; NOT_LIKE, for example, is written "NOT LIKE".
     */
    LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT"),
    BETWEEN("BETWEEN"), NOT_BETWEEN("NOT BETWEEN"), DISTINCT_FROM("IS DISTINCT FROM"),
    NOT_DISTINCT_FROM("IS NOT DISTINCT FROM");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
