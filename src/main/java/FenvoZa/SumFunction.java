package FenvoZa;

/**
 * SUM aggregate function.
 */
public class SumFunction extends FunctionBaseAggregate {

    /**
     * Constructor.
     * @param distinctArg True if DISTINCT clause present.
     */
    public SumFunction(boolean distinctArg) {
        super("SUM", -99, distinctArg);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {

        Object result = null;

        // Returns the first argument unchanged, or null when there are no arguments.
        if(args != null && args.length > 0) {
            result = args[0];
        }

        return(result);
    }
}
