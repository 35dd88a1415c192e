package FenvoZa;

/** Makes the handler of a nested operation with the router of the connection it runs on. */
public class ActivityOperation implements QueryBuilderFactory {
    @Override
    public OperationHandler execute(ConnectionContext ctx, ColumnSchema colSet, OperationRequest req)
            throws HttpException {
        // The cast requires a MarketoContext connection; any other connection type throws
        // ClassCastException here.
        return ((MarketoContext) ctx).getRouter().execute(ctx, colSet, req);
    }
}
