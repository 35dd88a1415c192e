package FenvoZa;

/** A query that keeps only its first columns. */
public class ProjectedQuery extends QuerySpec {
    public ProjectedQuery(QueryCopy query, int columns) {
        super(query, -1);
        java.util.List<?> items = ((SelectStatement) query.getStatement()).getColumns();
        items.subList(Math.min(columns, items.size()), items.size()).clear();
    }
}
