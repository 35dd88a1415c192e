/*
 * Determines the result type of a SUM aggregate by widening the base type of its argument for
 * selected type codes. getResultType asks the superclass for the base type, maps the listed codes
 * to wider ones, and caches the outcome in result for later calls.
 */
package FenvoZa;

import java.util.List;

public final class SumAggregate extends AggregateFunction {
    private TypeInfo result;

    public SumAggregate(FunctionContext f, List<Expression> list) {
        super(f, "SUM", list);
    }

    @Override
    public TypeInfo getResultType(EvaluationContext context) throws Exception {
        // The result is computed lazily on the first call and reused afterwards, so later calls
        // ignore their context argument.
        if (result == null) {
            TypeInfo baseType = super.getResultType(context);

            // see if the result is one that we need to widen
            int dataType = -1;
            switch (baseType.sqlType) {
                case -6:
                    //widen tiny int
                    dataType = 4;
                    break;
                case 4:
                case 5:
                    //widen short, int
                    dataType = -5;
                    break;
                case 5000:
                    dataType = 5002;
                    break;
                case 5001:
                case 5002:
                    dataType = 5003;
                    break;
                default:
                    break;
            }

            // Codes outside the switch keep their base type unchanged.
            if (dataType == -1) {
                // not widening
                result = baseType;
            } else {
                // widen
                int[] metrics = TypeUtils.getTypeMetrics(context.getSession(), dataType, null, null, null, false);
                result = new TypeInfo(dataType, metrics[0], metrics[1], metrics[2]);
            }
        }
        return result;
    }
}
