package FenvoZa;

/** A function call found by a rewriter: its name and the call itself. */
public class FunctionInfo {
    private final FunctionExpr call;

    public FunctionInfo(FunctionExpr call) {
        this.call = call;
    }

    public String getName() {
        return call.getName();
    }

    public FunctionExpr getExpression() {
        return call;
    }
}
