package FenvoZa;

/** A join of a plan: the select joined and the join's condition. */
public interface JoinNode extends ParentNode {
    SelectNode getJoinedSelect();
    Expression getJoinCondition();
}
