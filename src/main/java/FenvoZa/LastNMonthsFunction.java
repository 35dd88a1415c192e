package FenvoZa;

class LastNMonthsFunction extends oid {
    /**
     * Creates a new instance of LastNMonthsFunction.
     * @param ctx the processing context
     */
    public LastNMonthsFunction(final dfc ctx) {
	super(ctx);
    }

    /**
     * Returns the name of the function.
     * @return the name
     */
    @Override
    public String a() {
	return "LAST_N_MONTHS";
    }

    /**
     * Gets the lower bound of the interval.
     * @return the start
     */
    @Override
    public TokenLiteral b() {
	DateTimeValue currDate = DateTimeValue.now();
	currDate.addMonths(-1 * b);
	DateTimeValue start = new DateTimeValue(currDate.getYear(), currDate.getMonth(), 1, 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                a.L().a(start));
    }

    /**
     * Gets the upper bound of the interval.
     * @return the end
     */
    @Override
    public TokenLiteral c() {
	DateTimeValue currDate = DateTimeValue.now();
	DateTimeValue end = new DateTimeValue(currDate.getYear(), currDate.getMonth(), 1, 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                a.L().a(end));
    }
}
