package FenvoZa;

/** The IS operator of rrb. */
public final class wmb {
    public static final wmb IS = new wmb(ComparisonOperator.IS);
    final ComparisonOperator operator;

    private wmb(ComparisonOperator operator) {
        this.operator = operator;
    }
}
