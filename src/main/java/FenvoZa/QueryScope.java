package FenvoZa;

/** The scope of a query: its source, which here is the scope itself, with the SELECT body. */
public class QueryScope {
    private final Select body;

    public QueryScope(Select body) {
        this.body = body;
    }

    public QueryScope getSource() {
        return this;
    }

    public Select getBody() {
        return body;
    }
}
