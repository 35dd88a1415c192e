/*
 * Carries a filter's pushdown result: a status fixed at construction, plus criteria, columns and
 * order that stay null until their setters run.
 */
package FenvoZa;

import java.util.List;

/** What a QueryFilter pushes down: its status and the criteria, columns and order it keeps. */
public class FilterResult implements FilterNode {
    private final FilterStatus status;
    private Object criteria;
    /**
     * Lists are stored as given, without copying, so a caller changing one later changes this
     * result.
     */
    private List<?> columns, order;

    public FilterResult(FilterStatus status) {
        this.status = status;
    }

    public FilterStatus getStatus() {
        return status;
    }

    public Object getCriteria() {
        return criteria;
    }

    public void setCriteria(Object criteria) {
        this.criteria = criteria;
    }

    public List<?> getColumns() {
        return columns;
    }

    public void setColumns(List<?> columns) {
        this.columns = columns;
    }

    public List<?> getOrder() {
        return order;
    }

    public void setOrder(List<?> order) {
        this.order = order;
    }
}
