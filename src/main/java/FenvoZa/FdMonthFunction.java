package FenvoZa;

public class FdMonthFunction extends aib {

    public FdMonthFunction() {
        super("FDMONTH", 91, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext qc, Object[] params)
    throws Exception {
        b(params);

        vhf date;
        date = a(qc, params[0],
                vhf.a());

        if (params.length >= 2) {
            date.f(Converters.toInt(params[1], 0));
        }

        return new vhf(date.h(), date.k(), 1);
    }
}
