package FenvoZa;

/** A parsed query and the most rows wanted from it (-1: all). */
public class QuerySpec {
    private final ParsedQuery query;
    private final int maxRows;

    public QuerySpec(ParsedQuery query, int maxRows) {
        this.query = query;
        this.maxRows = maxRows;
    }

    public ParsedQuery getQuery() {
        return query;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
