package FenvoZa;

/** A copy of a query that can be changed without changing the query. */
public class QueryCopy extends ParsedQuery {
    public QueryCopy(Query query) {
        super(query.getScope().getBody().clone());
    }
}
