/*
 * Holds the factory, argument expression and projector a ranking window function is built with,
 * plus a window set afterwards. Subclasses supply validation, argument extraction and binding. The
 * protected helpers report failures by throwing an exception built from an ErrorInfo, all with the
 * same error code.
 */
package FenvoZa;

/** The base of the ranking window functions (NTILE): their checks and the binding of their argument. */
public abstract class RankingFunction {
    protected final NodeFactory factory;
    protected final ExpressionNode expression;
    protected final Projector projector;
    /**
     * Null until setWindow is called, since the constructor does not set it.
     */
    private WindowSpec window;

    public RankingFunction(NodeFactory factory, ExpressionNode expression, Projector projector) {
        this.factory = factory;
        this.expression = expression;
        this.projector = projector;
    }

    public WindowSpec getWindow() {
        return window;
    }

    public void setWindow(WindowSpec window) {
        this.window = window;
    }

    protected abstract WindowValue getBucketArg(ArgumentList args, int offset, boolean nth);

    public abstract void validate(String name, SqlExpression arg, SqlExpression start, SqlExpression samplePercent,
            boolean nth) throws Exception;

    protected abstract BoundValue bindBuckets(WindowValue value, BoundValue binder) throws Exception;

    protected void validateArgument(String name) throws Exception {
        // A missing argument is the only case checked here; any non-null expression passes.
        if (expression == null) {
            throw ExceptionUtil.fromError(new ErrorInfo(393217, "The function '" + name + "' requires an argument."));
        }
    }

    /** Ranking functions have no FROM FIRST/LAST form. */
    protected void validateNth(String name) throws Exception {
        // Throws on every call with no condition of its own, so whether the clause is present is
        // decided by the caller.
        throw ExceptionUtil.fromError(new ErrorInfo(393217,
                "The function '" + name + "' does not take FROM FIRST or FROM LAST."));
    }

    /** Ranking functions take no window frame. */
    protected void validateFrame(String name) throws Exception {
        // Like validateNth, it throws on every call, so the caller decides whether a frame was
        // given.
        throw ExceptionUtil.fromError(new ErrorInfo(393217,
                "A window frame is not allowed with the function '" + name + "'."));
    }
}
