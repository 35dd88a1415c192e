/*
 * FDMONTH returns the first day of a month. It takes the date from the first argument, with the
 * current time as the fallback, and shifts it by the optional month count in the second argument.
 */
package FenvoZa;

import java.sql.Types;

public class FdMonthFunction extends SqlFunction {

    public FdMonthFunction() {
        super("FDMONTH", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(EvaluationContext qc, Object[] params)
    throws Exception {
        checkArguments(params);

        DateTimeValue date;
        date = toDateTime(qc, params[0],
                DateTimeValue.now());

        if (params.length >= 2) {
            // The shift happens before truncating to day 1, so the year rolls over when the month
            // count crosses it.
            date.addMonths(Converters.toInt(params[1], 0));
        }

        return DateTimeFactory.createDate(date.getYear(), date.getMonth(), 1);
    }
}
