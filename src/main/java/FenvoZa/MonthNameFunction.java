/*
 * Scalar MONTHNAME function that takes exactly one date argument, or a value convertible to a
 * date, and returns the English month name as VARCHAR.
 */
package FenvoZa;

import java.sql.Types;

public class MonthNameFunction extends ScalarFunction {

    private static String[] MONTH_NAME = new String[] {
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November",
            "December"
    };

    public MonthNameFunction() {
        super("MONTHNAME", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] values) throws Exception {
        // Null, and any value whose string form is empty, yields null before date conversion is
        // tried.
        if (isNull(values[0]) || converter.asString(values[0], null).length() == 0) {
            return null;
        }
        DateTime date;
        if (values[0] instanceof DateTime) {
            date = (DateTime)values[0];
        } else {
            date = converter.asDateTime(values[0], null);
        }
        // getMonth() is used as 1-based: month 3 gives index 2, "March".
        return MONTH_NAME[date.getMonth() - 1];
    }

}
