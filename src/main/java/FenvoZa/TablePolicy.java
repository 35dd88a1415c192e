package FenvoZa;

/** The handler under the name GetDeletedPolicy implements. */
public interface TablePolicy extends OperationHandler {
    void apply(ConnectorContext connection, MetaDataSource metaData, TableContext table) throws HttpException;

    @Override
    default void run(MarketoContext connection, HandlerCallback callback, ProcedureRequest request)
            throws HttpException {
        // Only table-listing requests may reach this method; any other request fails the
        // TableContext cast.
        apply(connection, callback, (TableContext) request);
    }
}
