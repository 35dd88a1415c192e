package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * A node of a parsed SQL expression. It evaluates itself on a row of the engine (a QueryRow) and renders itself as SQL
 * text (toString). A node in a select list may carry an alias.
 */
public abstract class SqlNode implements NamedExpression, Expression, ColumnItem, SelectColumn, Condition,
        Selectable, ScopedExpression {
    protected String alias;

    public String getName() {
        return null;
    }

    public String getAlias() {
        return alias;
    }

    /** The alias, under the name the rewriters use. */
    public String getContext() {
        return alias;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public SqlNode setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    @Override
    public String getColumnName() {
        // The alias comes first, then the node's name, then its SQL text; a node with neither
        // alias nor name is named by its rendered text.
        return alias != null ? alias : getName() != null ? getName() : toString();
    }

    @Override
    public SqlExpression getValueExpression() {
        return null;
    }

    /** The expression of this select item: the node itself. */
    @Override
    public Object getExpression() {
        return this;
    }

    @Override
    public boolean isStandalone() {
        // A column reference or an aggregate call anywhere under the node makes it depend on the
        // row.
        return all().stream()
                .noneMatch(n -> n instanceof ColumnExpression || n instanceof SqlCall && ((SqlCall) n).isAggregate());
    }

    @Override
    public TypeInfo resolveType(EvaluationContext context) throws Exception {
        // 12 is java.sql.Types.VARCHAR; this is the type reported unless a subclass overrides it.
        return new TypeInfo(12, 0, 0, 0);
    }

    /** Applies f to the children (first) and then to this node; returns what takes this node's place. */
    public SqlNode transform(UnaryOperator<SqlNode> f) {
        // Here f is applied to this node alone, which is the whole walk for a node without
        // children.
        return f.apply(this);
    }

    /** This node and all nodes under it (not those of subqueries). */
    public List<SqlNode> all() {
        List<SqlNode> out = new ArrayList<>();
        // f returns each node unchanged, so the walk only collects nodes and leaves the tree as it
        // was.
        transform(n -> {
            out.add(n);
            return n;
        });
        return out;
    }

    static SqlNode apply(SqlNode n, UnaryOperator<SqlNode> f) {
        // A missing child stays null.
        return n == null ? null : n.transform(f);
    }
}
