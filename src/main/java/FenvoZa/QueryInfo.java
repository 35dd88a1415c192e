package FenvoZa;

/**
 * What a rewriter needs to know of a SELECT: whether it is DISTINCT (aggregates its rows), ordered, limited or offset,
 * and the table it reads (its target). Built by QueryInfo.of(select).with(target).build().
 */
public class QueryInfo implements Cloneable {
    private final SelectStatement select;
    private TableReference target;

    private QueryInfo(SelectStatement select, TableReference target) {
        this.select = select;
        this.target = target;
    }

    public static QueryInfo of(SelectStatement select) {
        return new QueryInfo(select, select.getTable());
    }

    public QueryInfo with(TableReference target) {
        this.target = target;
        return this;
    }

    public QueryInfo build() {
        return this;
    }

    public SelectStatement getSelect() {
        return select;
    }

    public TableReference getTarget() {
        return target;
    }

    public boolean isAggregate() {
        return select.isDistinct();
    }

    public boolean isOrdered() {
        return !select.getOrderBy().isEmpty();
    }

    public boolean isLimited() {
        return select.getLimit() != null;
    }

    public boolean isOffset() {
        return select.getOffset() != null;
    }

    @Override
    public QueryInfo clone() {
        return new QueryInfo(select, target);
    }
}
