/*
 * SQL function CURRENT_TIMESTAMP takes no arguments and returns the current date-time once the
 * argument count has been checked.
 */
package FenvoZa;

import java.sql.Types;

public class CurrentTimestampFunction extends SqlFunction {
    public CurrentTimestampFunction(){
        super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0,0);
    }

    @Override
    public Object evaluate(EvaluationContext qc, Object[] params) throws Exception{
        checkArguments(params);
        return DateTimeValue.now();
    }
}
