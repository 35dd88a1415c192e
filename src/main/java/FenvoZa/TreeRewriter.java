package FenvoZa;

import java.util.List;

/**
 * A rewrite of a SELECT's FROM tree. apply builds the tree (each table a node named by its alias or name, followed by
 * the join to the next table), runs rewrite on it and takes the join types of the rewritten tree back.
 */
public abstract class TreeRewriter {
    protected abstract TableNode rewrite(TableNode node) throws Exception;

    public void apply(SelectStatement s) throws Exception {
        List<JoinClause> joins = s.getJoins();
        TableNode node = null;
        for (int k = joins.size(); k >= 0; k--) {
            TableReference t = k == 0 ? s.getTable() : joins.get(k - 1).getTable();
            JoinClause j = k < joins.size() ? joins.get(k) : null;
            node = new TableNode.Node(t.getReferenceName(), null,
                    j == null ? null : new JoinClause(j.getType(), node, j.getCondition(), null, null));
        }
        node = node == null ? null : rewrite(node);
        for (JoinClause j : joins) {
            j.setType(node.getJoin().getType());
            node = node.getJoin().getRight();
        }
    }
}
