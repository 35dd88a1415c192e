package FenvoZa;

/**
 * The bounds of a date-range function (DateRangeFunction: TODAY, LAST_N_MONTHS), as literals: lower included, upper
 * excluded.
 */
public class DateRange {
    private final DateRangeFunction range;

    public DateRange(DateRangeFunction range) {
        this.range = range;
    }

    public Literal getLowerBound() {
        // Both bounds become DATETIME literals of the function's bound text.
        return new Literal(LiteralType.DATETIME, range.getLowerBound().toString());
    }

    public Literal getUpperBound() {
        return new Literal(LiteralType.DATETIME, range.getUpperBound().toString());
    }
}
