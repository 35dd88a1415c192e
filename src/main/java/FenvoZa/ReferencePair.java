package FenvoZa;

/** What a column is compared with in one condition: a column or constant, and the comparison. */
public class ReferencePair {
    private final FieldRef field;
    private final ComparisonOperator operator;

    public ReferencePair(FieldRef field, ComparisonOperator operator) {
        this.field = field;
        this.operator = operator;
    }

    public FieldRef getField() {
        return field;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }
}
