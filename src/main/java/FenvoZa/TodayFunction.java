/*
 * TODAY spans from midnight at the start of the current day to midnight at the start of the next
 * day. Both bounds are formatted as DATETIME literals by the context's formatter.
 */
package FenvoZa;

class TodayFunction extends DateRangeFunction {

    public TodayFunction(DateLiteralContext ctx) {
	super(ctx);
    }

    @Override
    public String getName() {
	return "TODAY";
    }

    @Override
    public TokenLiteral getLowerBound() {
	DateTimeValue currDate = DateTimeValue.now();
	DateTimeValue start = new DateTimeValue(currDate.getYear(), currDate.getMonth(), currDate.getDay(), 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                context.getLiteralFormatter().formatLiteral(start));
    }

    @Override
    public TokenLiteral getUpperBound() {
	DateTimeValue currDate = DateTimeValue.now();
	// The day is added before truncating to midnight, so month and year rollovers are left to
	// DateTimeValue.
	currDate.addDays(1);
	DateTimeValue end = new DateTimeValue(currDate.getYear(), currDate.getMonth(), currDate.getDay(), 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                context.getLiteralFormatter().formatLiteral(end));
    }
}
