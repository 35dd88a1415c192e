package FenvoZa;

/** The connection under every name the operation files use; MarketoConnection implements it. */
public interface MarketoContext extends ConnectionContext, RequestEnvironment, ConnectionSettings, ExportContext,
        BulkContext, Configuration, SchemaSource, DriverSession, DriverConnection, ComponentContext {
    /**
     * MarketoConnection returns here the same ConnectionLog as getLog.
     */
    ConnectionLog getLogger();

    /** Makes the handler of each operation. */
    QueryBuilderFactory getRouter();
}
