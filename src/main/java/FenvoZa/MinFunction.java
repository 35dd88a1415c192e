/*
 * Aggregate registered as MIN with a distinct flag; evaluate returns the first argument, or null
 * when there is none.
 */
package FenvoZa;

class MinFunction extends FunctionBaseAggregate {

    public MinFunction(boolean distinct) {
        super("MIN", -99, distinct);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        if (args != null && args.length > 0)
            return args[0];
        return null;
    }
}
