package FenvoZa;

/** A query being planned: its scope holds the SELECT body. */
public class Query {
    private final QueryScope scope;

    public Query(Select body) {
        this.scope = new QueryScope(body);
    }

    public QueryScope getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return String.valueOf(scope.getBody());
    }
}
