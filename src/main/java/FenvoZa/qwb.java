package FenvoZa;

/** The connection under every name the operation files use; MarketoConnection implements it. */
public interface qwb extends ConnectionContext, RequestEnvironment, ConnectionSettings, ExportContext, BulkContext,
        Configuration, SchemaSource, DriverSession, DriverConnection, ComponentContext {
    ConnectionLog getLogger();

    /** The log. */
    hob c();

    /** Makes the handler of each operation. */
    QueryBuilderFactory getRouter();
}
