package FenvoZa;

import java.util.List;

/** A SELECT of a query plan, as the pushdown of its LIMIT reads it. */
public interface SelectNode {
    boolean hasSetOperation();
    boolean hasAggregation();
    List<?> getGroupBy();
    List<? extends ConditionExpr> getConditions();
    List<? extends ClauseItem> getItems();
    Object getLimitClause();
    void setLimitClause(LiteralExpr limit);
    Object getOrderBy();
    int getLimitCount();
    int getOffsetCount();
    TableRef getTableRef();
    ParentNode getParentNode();
}
