/*
 * Holds the items of a parenthesised list. transform rewrites each item in place and then the list
 * itself, evaluate returns a new list of the items' values in order, and toString joins the items
 * with commas.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** A parenthesised list of expressions: the values of IN, the bounds of BETWEEN. */
public class ListExpression extends SqlNode {
    private final List<SqlExpression> items;

    public ListExpression(List<SqlExpression> items) {
        this.items = items;
    }

    public List<SqlExpression> getItems() {
        return items;
    }

    @Override
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        // Items are rewritten in the shared list first, and only then does f see this node.
        items.replaceAll(n -> apply((SqlNode) n, f));
        return f.apply(this);
    }

    List<Object> values(EvaluationContext context, RowCursor row) throws Exception {
        List<Object> out = new ArrayList<>();
        for (SqlExpression e : items) {
            out.add(((SqlNode) e).evaluate(context, row));
        }
        return out;
    }

    @Override
    public Object evaluate(EvaluationContext context, RowCursor row) throws Exception {
        return values(context, row);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (SqlExpression e : items) {
            // The builder holds only "(" before the first item, so the separator starts at the
            // second item, giving (1, 2).
            sb.append(sb.length() > 1 ? ", " : "").append(e);
        }
        return sb.append(')').toString();
    }
}
