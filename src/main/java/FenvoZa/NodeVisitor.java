package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A walk over an expression: visitNode hands each child of a node to visitExpression, which visits it in turn. */
public class NodeVisitor {
    /** Whether the walk goes into a subquery's statement (its select list, WHERE, GROUP BY, HAVING and ORDER BY). */
    protected boolean visitStatement(SqlStatement statement) throws Exception {
        return true;
    }

    protected SqlExpression visitExpression(SqlExpression expression) throws Exception {
        return visitNode((SqlNode) expression);
    }

    /** Visits the children of the node; returns the node. */
    protected SqlNode visitNode(SqlNode node) throws Exception {
        List<SqlNode> children = new ArrayList<>();
        if (node instanceof SubqueryExpression && visitStatement(((SubqueryExpression) node).getQuery())) {
            SelectStatement s = ((SubqueryExpression) node).getQuery();
            children.addAll(s.getSelectList());
            children.add(s.getWhere());
            children.addAll(s.getGroupBy());
            children.add(s.getHaving());
            s.getOrderBy().forEach(o -> children.add(o.getExpression()));
            children.removeIf(Objects::isNull);
        } else {
            // all() lists the nodes children first: going back from the node, each child comes after its own nodes
            List<SqlNode> all = node.all();
            for (int i = all.size() - 2; i >= 0; i -= all.get(i).all().size()) {
                children.add(0, all.get(i));
            }
        }
        for (SqlNode c : children) {
            visitExpression(c);
        }
        return node;
    }
}
