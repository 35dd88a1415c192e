package FenvoZa;

/** A query being planned: its scope holds the SELECT body. */
public class Query {
    private final QueryScope scope;

    public Query(Select body) {
        this.scope = new QueryScope(body);
    }

    /** The columns the query selects. */
    public java.util.List<ColumnRef> getColumns() {
        java.util.List<ColumnRef> out = new java.util.ArrayList<ColumnRef>();
        for (SqlNode n : scope.getBody().getSelectList()) {
            if (n instanceof ColumnExpression) out.add(new ColumnRef(((ColumnExpression) n).getName()));
        }
        return out;
    }

    public QueryScope getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return String.valueOf(scope.getBody());
    }
}
