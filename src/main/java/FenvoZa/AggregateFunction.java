/*
 * A function-call node for aggregates whose result type is whatever the inherited resolveType
 * gives for the evaluation context.
 */
package FenvoZa;

import java.util.List;

/** An aggregate call in a query. */
public class AggregateFunction extends FunctionCall {
    public AggregateFunction(FunctionContext context, String name, List<Expression> args) {
        super((SqlParser) null, name, args);
    }

    public TypeInfo getResultType(EvaluationContext context) throws Exception {
        return resolveType(context);
    }
}
