package FenvoZa;

import java.util.Arrays;
import java.util.List;

/**
 * A function call: in a query its arguments are expressions evaluated on the row, then the SQL function of that name
 * (SqlFunctions) runs on their values; in a script its parameters are evaluated and handed to the call target.
 */
public class FunctionCall implements Expression {
    protected final String name;
    private final List<?> params;
    protected Object[] arguments;

    private FunctionCall(String name, List<?> params) {
        this.name = name;
        this.params = params;
        this.arguments = new Object[params.size()];
    }

    public FunctionCall(SqlParser parser, String name, List<Expression> args) {
        this(name, args);
    }

    public FunctionCall(FunctionExpression owner, String name, List<ParameterNode> params) {
        this(name, (List<?>) params);
    }

    public int getArgumentCount() {
        return params.size();
    }

    public Expression getArgument(int index) {
        return (Expression) params.get(index);
    }

    public int getParameterCount() {
        return params.size();
    }

    public ParameterNode getParameter(int index) {
        return (ParameterNode) params.get(index);
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        Object[] values = new Object[params.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getArgument(i).evaluate(context, row);
        }
        return SqlFunctions.get(name).call(context, values);
    }

    /** The function's result type; its type -99 is the type of the first argument. */
    @Override
    public TypeInfo resolveType(EvaluationContext context) throws Exception {
        int type = SqlFunctions.get(name).getType();
        if (type == -99 && !params.isEmpty()) {
            return getArgument(0).resolveType(context);
        }
        int[] m = TypeUtils.getTypeMetrics(context.getSession(), type, null, null, null, false);
        return new TypeInfo(type, m[0], m[1], m[2]);
    }

    public Object evaluate(EvaluationContext context, OutputWriter out) throws Exception {
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = getParameter(i).evaluate(context, out);
        }
        return resolveTarget(context).invoke(resolveCallName(context), arguments);
    }

    /** A script engine given as the first argument runs its script on the others; else the SQL function runs. */
    protected CallTarget resolveTarget(EvaluationContext context) {
        return (n, a) -> a.length > 0 && a[0] instanceof TemplateEngine
                ? ((TemplateEngine) a[0]).run(Arrays.copyOfRange(a, 1, a.length))
                : SqlFunctions.get(n).call(context, a);
    }

    protected String resolveCallName(EvaluationContext context) {
        return name;
    }
}
