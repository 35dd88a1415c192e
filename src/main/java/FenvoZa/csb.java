package FenvoZa;

/** SqlCall under a short name: o() the arguments, m() has an alias, d() the alias, c() the name. */
public class csb extends FunctionExpr {
    public csb(String name, String alias, NodeList<? extends SqlExpression> arguments) {
        super(name, alias, arguments);
    }

    public csb(String name, NodeList<? extends SqlExpression> arguments) {
        super(name, arguments);
    }

    public NodeList<SqlExpression> o() {
        return getArguments();
    }

    public boolean m() {
        return hasAlias();
    }

    public String d() {
        return getAlias();
    }

    public String c() {
        return getName();
    }
}
