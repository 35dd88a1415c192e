/*
 * JSON_MIN selects values from its arguments and returns the smallest one that parses as a number.
 * It returns null when the arguments fail the null check or when no value is non-empty.
 */
package FenvoZa;

import java.sql.Types;
import java.util.Vector;

public class JsonMinFunction extends SqlFunction {

    public JsonMinFunction(){
        super("JSON_MIN",
                Types.DOUBLE, 1,2);
    }

    @Override
    public Object evaluate(EvaluationContext env, Object[] params) throws Exception{
        if (!checkArgumentsNotNull(params, true)) {
            return null;
        }

        Vector<String> values = JsonValues.select(params);
        Double min = null;
        for (String value : values) {
            // Empty values are skipped, so ["3","","1.5"] gives 1.5.
            if (StringUtil.isEmpty(value)) {
                continue;
            }
            try {
                double curr = TypeConverter.DEFAULT.toDouble(value, 0.0);
                if (min == null) {
                    min = Double.valueOf(curr);
                } else if (curr < min.doubleValue()) {
                    min = Double.valueOf(curr);
                }
            } catch (Exception e) {
                // Any conversion failure is reported as an error that names the offending value.
                throw ErrorFactory.create("Function",
                        ErrorFactory.message("The value {0} is not a numeric.",
                                new Object[]{value}), new Object[0]);
            }
        }

        return min;
    }
}
