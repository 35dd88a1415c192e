package FenvoZa;

/** The request of an internal query on a connection, in a session of its own; its options are the query attributes. */
public class QueryRequest extends OperationRequest implements QueryHandle {
    private final QuerySpec spec;

    public QueryRequest(ConnectorContext connection, QuerySpec spec) {
        // The request runs the spec's statement; a connection that is not a MarketoContext fails
        // the cast here.
        super(new OperationContext((MarketoContext) connection, null, null), spec.getQuery().getStatement());
        this.spec = spec;
    }

    public QuerySpec getSpec() {
        return spec;
    }

    @Override
    public PropertyBag getAttributes() {
        // The query attributes are read from the request's options.
        return getOptions();
    }
}
