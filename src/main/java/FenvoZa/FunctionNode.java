/*
 * Keeps a function's owning expression, name and argument nodes; subclasses read owner and name
 * directly but reach the arguments only through getArgument.
 */
package FenvoZa;

import java.util.List;

/** A function node of an expression, with its argument nodes. */
public abstract class FunctionNode implements ExpressionNode {
    protected final SqlExpression owner;
    protected final String name;
    private final List<ExpressionNode> args;

    public FunctionNode(SqlExpression owner, String name, List<ExpressionNode> args) {
        this.owner = owner;
        this.name = name;
        this.args = args;
    }

    /**
     * The index is zero-based, and one outside the list throws from List.get.
     */
    public ExpressionNode getArgument(int index) {
        return args.get(index);
    }
}
