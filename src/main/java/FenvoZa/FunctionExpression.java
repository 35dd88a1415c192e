package FenvoZa;

/** A function call in a parsed query: the function's name and arguments. */
public class FunctionExpression implements ParseNode {
    private final String name;
    private final ArgumentList<?> arguments;

    public FunctionExpression(String name, ArgumentList<?> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public ArgumentList<?> getArguments() {
        return arguments;
    }

    @Override
    public ItemList getChildren() {
        return arguments;
    }
}
