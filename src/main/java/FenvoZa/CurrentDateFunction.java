/*
 * SQL CURRENT_DATE function that checks its arguments and returns a new DateValue built from only
 * the year, month and day of DateValue.now().
 */
package FenvoZa;

import java.sql.Types;

public class CurrentDateFunction extends ScalarFunction {

	public CurrentDateFunction() {
		super("CURRENT_DATE", Types.DATE, 0, 0);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
		checkArgs(args);

		DateValue now = DateValue.now();

		return new DateValue(now.getYear(), now.getMonth(), now.getDay());
	}
}
