/*
 * Implements the one-argument ATAN scalar function: converts its argument to a double and returns
 * its arc tangent in radians, or null for a null argument.
 */
package FenvoZa;

import java.sql.Types;

public class AtanFunction extends ScalarFunction {
    public AtanFunction() {
        super("ATAN", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        checkArgs(args);

        if (isNull(args[0])) {
            return null;
        }

        double value = NumberUtil.toDouble(args[0], 0.0);

        return toResult(Math.atan(value));

    }

}
