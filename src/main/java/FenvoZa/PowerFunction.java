package FenvoZa;

import java.util.List;

/**
 * Represents the POWER function.
 */
public final class PowerFunction extends FunctionCall {
    private TypeInfo cachedExpression;

    public PowerFunction(SqlParser parser, List<Expression> params) {
        super(parser, "POWER", params);
    }

    @Override
    public Object evaluate(EvaluationContext view, RowCursor row)
            throws Exception {
        Object value = super.evaluate(view, row);
        if (value == null) {
            return null;
        }

        TypeInfo expr = resolveType(view);
        return view.getConverter().convert(value, expr.dataType, expr.scale, null);
    }

    @Override
    public TypeInfo resolveType(EvaluationContext view) throws Exception {
        if (cachedExpression == null) {
            if (getArgumentCount() > 0) {
                cachedExpression = getArgument(0).resolveType(view);
            }

            if (cachedExpression == null) {
                throw SqlErrors.create(ErrorCategory.SQL, "Invalid {0} expression.",
                        new Object[]{"POWER"});
            }
        }

        return cachedExpression;
    }
}
