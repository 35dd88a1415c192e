package FenvoZa;

/**
 * A function call in a parsed query: the function's name and arguments (a SqlCall whose arguments are an ArgumentList).
 * An escape {fn NAME(...)} is named "fn NAME". getOptions() is the call whose alias and DISTINCT a rebuilt call takes.
 */
public class FunctionExpression extends SqlCall implements ParseNode {
    public FunctionExpression(String name, NodeList<?> arguments) {
        super(name, args(arguments));
    }

    public FunctionExpression(String name, String alias, NodeList<?> arguments) {
        super(name, alias, args(arguments));
    }

    public FunctionExpression(String name, String qualifier, ArgumentList<?> arguments, SqlCall options) {
        this(name, options == null ? null : options.getAlias(), arguments);
        setDistinct(options != null && options.isDistinct())
                .setEscape(options != null && options.isEscapeFunction() && name.startsWith("fn "));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ArgumentList<SqlExpression> args(NodeList<?> l) {
        if (l instanceof ExprList) {
            return (ExprList) l;
        }
        ArgumentList<SqlExpression> a = new ExprList<>();
        l.forEach(e -> a.add((SqlExpression) e));
        return a;
    }

    @Override
    public ArgumentList<SqlExpression> getArguments() {
        return (ArgumentList<SqlExpression>) super.getArguments();
    }

    public SqlCall getOptions() {
        return this;
    }

    @Override
    public ItemList getChildren() {
        return getArguments();
    }
}
