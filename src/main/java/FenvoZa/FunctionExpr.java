package FenvoZa;

/** A function call as the parser and the query rewriters build and read it: getArgs() are its arguments. */
public class FunctionExpr extends FunctionExpression {
    public FunctionExpr(String name, NodeList<?> args) {
        super(name, args);
    }

    public FunctionExpr(String name, String alias, NodeList<?> args) {
        super(name, alias, args);
    }

    public String getFunctionName() {
        return getName();
    }

    public ExprList<SqlExpression> getArgs() {
        return (ExprList<SqlExpression>) getArguments();
    }
}
