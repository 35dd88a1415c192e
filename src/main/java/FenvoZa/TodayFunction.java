package FenvoZa;

class TodayFunction extends oid {

    public TodayFunction(dfc ctx) {
	super(ctx);
    }

    @Override
    public String a() {
	return "TODAY";
    }

    @Override
    public TokenLiteral b() {
	DateTimeValue currDate = DateTimeValue.now();
	DateTimeValue start = new DateTimeValue(currDate.getYear(), currDate.getMonth(), currDate.getDay(), 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                a.L().a(start));
    }

    @Override
    public TokenLiteral c() {
	DateTimeValue currDate = DateTimeValue.now();
	currDate.addDays(1);
	DateTimeValue end = new DateTimeValue(currDate.getYear(), currDate.getMonth(), currDate.getDay(), 0, 0, 0, 0);
	return new TokenLiteral(LiteralType.DATETIME,
                a.L().a(end));
    }
}
