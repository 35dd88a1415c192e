package FenvoZa;

/**
 * A date range named in a filter (TODAY, LAST_N_MONTHS:n): getName() is the name, getLowerBound() the lower bound
 * (included) and getUpperBound() the upper bound (excluded), as date-time literals. The query rewriter turns
 * "col = RANGE" into "col >= lower AND col < upper".
 */
public abstract class DateRangeFunction {
    protected final DateLiteralContext context;
    /** The n of the range, where it takes one. */
    protected int count;

    /**
     * The context formats the bounds' literals.
     */
    public DateRangeFunction(DateLiteralContext context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract TokenLiteral getLowerBound();

    public abstract TokenLiteral getUpperBound();
}
