package FenvoZa;

/** A request to run one operation: its session (parameters, options, output) and, for SQL statements, the statement. */
public class OperationRequest implements ConnectionSession, TableContext, ExportJob, TableDescription {
    private final OperationContext session;
    private final SqlStatement statement;
    private final DriverQuery query;

    public OperationRequest(OperationContext session, SqlStatement statement) {
        this.session = session;
        this.statement = statement;
        // The query shares this session and holds the same statement, which is null for operations
        // that are not SQL.
        this.query = new DriverQuery(session);
        this.query.statement = statement;
    }

    /** The options, among them operationname. */
    public PropertyBag getOptions() {
        return session.getOptions();
    }

    public SqlStatement getStatement() {
        return statement;
    }

    public OperationContext getSession() {
        return session;
    }

    @Override
    public MarketoContext getConnection() {
        return session.getConnection();
    }

    @Override
    public SchemaDef getSchema() {
        // Builds a new SchemaDef on each call from the SchemaName parameter.
        return new SchemaDef(session.getString("SchemaName"), session);
    }

    @Override
    public RequestEnvironment getEnvironment() {
        return session.getConnection();
    }

    @Override
    public DriverQuery getQuery() {
        return query;
    }

    @Override
    public Config getConfig() {
        return session;
    }

    @Override
    public MetadataSource getSource() {
        // The request serves as its own metadata source.
        return this;
    }

    @Override
    public JsonSerializer getJsonSerializer() {
        // The DriverQuery doubles as the JSON serializer.
        return query;
    }
}
