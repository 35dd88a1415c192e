package FenvoZa;

/** The query a table's metadata is resolved for. */
public class QueryTableInfo {
    private final QueryStatement query;

    public QueryTableInfo(QueryStatement query) {
        this.query = query;
    }

    public QueryStatement getQuery() {
        return query;
    }
}
