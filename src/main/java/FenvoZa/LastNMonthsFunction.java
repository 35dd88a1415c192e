package FenvoZa;

class LastNMonthsFunction extends DateRangeFunction {
    /**
     * Creates a new instance of LastNMonthsFunction.
     * @param ctx the processing context
     */
    public LastNMonthsFunction(final DateLiteralContext ctx) {
	super(ctx);
    }

    /**
     * Returns the name of the function.
     * @return the name
     */
    @Override
    public String getName() {
	return "LAST_N_MONTHS";
    }

    /**
     * Gets the lower bound of the interval.
     * @return the start
     */
    @Override
    public TokenLiteral getLowerBound() {
	DateTimeValue currDate = DateTimeValue.now();
	// The start is the first day of the month count months back.
	currDate.addMonths(-1 * count);
	DateTimeValue start = new DateTimeValue(currDate.getYear(), currDate.getMonth(), 1, 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                context.getLiteralFormatter().formatLiteral(start));
    }

    /**
     * Gets the upper bound of the interval.
     * @return the end
     */
    @Override
    public TokenLiteral getUpperBound() {
	DateTimeValue currDate = DateTimeValue.now();
	// The end is the first day of the current month; with count 3 the range runs from three months
	// back up to the start of this month.
	DateTimeValue end = new DateTimeValue(currDate.getYear(), currDate.getMonth(), 1, 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                context.getLiteralFormatter().formatLiteral(end));
    }
}
