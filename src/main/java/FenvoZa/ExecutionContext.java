package FenvoZa;

/** The run of one query: the request it answers. */
public class ExecutionContext {
    private final QuerySpec request;

    public ExecutionContext(QuerySpec request) {
        this.request = request;
    }

    public QuerySpec getRequest() {
        return request;
    }
}
