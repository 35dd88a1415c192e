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
    public lub b() {
	vhf currDate = new vhf();
	vhf start = new vhf(currDate.h(), currDate.k(), currDate.l(), 0, 0, 0);
	return new lub(mub.DATETIME,
                a.L().a(start));
    }

    @Override
    public lub c() {
	vhf currDate = new vhf();
	currDate.b(1);
	vhf end = new vhf(currDate.h(), currDate.k(), currDate.l(), 0, 0, 0);
	return new lub(mub.DATETIME,
                a.L().a(end));
    }
}
