/*
 * Evaluates POWER through the generic FunctionCall evaluation, then converts a non-null result to
 * the type and scale of its first argument.
 */
package FenvoZa;

import java.util.List;

/**
 * Represents the POWER function.
 */
public final class PowerFunction extends FunctionCall {
    /**
     * Filled on the first resolveType call and reused afterwards.
     */
    private TypeInfo cachedType;

    public PowerFunction(SqlParser parser, List<Expression> params) {
        super(parser, "POWER", params);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row)
            throws Exception {
        Object value = super.evaluate(context, row);
        // A null result is returned as is, without resolving the type.
        if (value == null) {
            return null;
        }

        TypeInfo type = resolveType(context);
        return context.getConverter().convert(value, type.dataType, type.scale, null);
    }

    @Override
    public TypeInfo resolveType(EvaluationContext context) throws Exception {
        if (cachedType == null) {
            if (getArgumentCount() > 0) {
                cachedType = getArgument(0).resolveType(context);
            }

            // Reached when there are no arguments or the first argument resolves to null; the
            // error names POWER.
            if (cachedType == null) {
                throw SqlErrors.create(ErrorCategory.SQL, "Invalid {0} expression.",
                        new Object[]{"POWER"});
            }
        }

        return cachedType;
    }
}
