package FenvoZa;

/** The bounds of a date-range function (oid: TODAY, LAST_N_MONTHS), as literals: lower included, upper excluded. */
public class DateRange {
    private final oid range;

    public DateRange(oid range) {
        this.range = range;
    }

    public Literal getLowerBound() {
        return new Literal(LiteralType.DATETIME, range.b().toString());
    }

    public Literal getUpperBound() {
        return new Literal(LiteralType.DATETIME, range.c().toString());
    }
}
