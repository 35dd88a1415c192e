package FenvoZa;

import java.util.Map;

/**
 * Runs an operation on a connection: by name with parameters (EXEC), or for a statement on a table. OperationRouter
 * (the connection's router) makes the handler; the returned session holds the output: getColumnNames() and getRows().
 * ListTables and ListViews first list the catalog's plain tables or views (the schema files), then the handler adds
 * the ones it finds (internal tables, activity types, custom objects). ListColumns of a plain table lists the columns
 * of its schema file; the handler lists those of the others (describe endpoints, activity types).
 */
public class MarketoOperations {
    /**
     * Parameters may be null; then the operation name is the only option passed on.
     */
    public static OperationContext exec(MarketoContext connection, String operation, Map<String, String> parameters)
            throws HttpException {
        PropertyBag args = new PropertyBag();
        if (parameters != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                args.set(e.getKey(), e.getValue());
            }
        }
        // Set after the parameters, so a parameter of the same name never replaces the operation
        // to run.
        args.set("operationName", operation);
        return run(new OperationContext(connection, args, null), null);
    }

    /** EXEC Name Param='value', ... runs the procedure; any other statement runs on its table. */
    public static OperationContext execute(MarketoContext connection, SqlStatement statement) throws HttpException {
        if (statement instanceof ExecStatement) {
            ExecStatement exec = (ExecStatement) statement;
            PropertyBag args = new PropertyBag();
            for (Map.Entry<String, SqlNode> e : exec.getParameters().entrySet()) {
                // Each argument is handed on as text; an argument that evaluates to null is passed
                // as null.
                args.set(e.getKey(), text(e.getValue()));
            }
            args.set("operationName", exec.getProcedureName());
            return run(new OperationContext(connection, args, null), null);
        }
        PropertyBag args = new PropertyBag();
        args.set("TableName", statement.getTableName());
        // When the temp table store takes the statement, no handler runs and the bare session is
        // returned.
        return TempTableStore.stage(connection, statement) ? new OperationContext(connection, args, null)
                : run(new StatementContext(connection, args, null), statement);
    }

    private static String text(SqlNode value) {
        try {
            // Evaluated with no row and no context; if that throws, the value is passed as its SQL
            // text instead.
            Object v = value.evaluate(null, null);
            return v == null ? null : v.toString();
        } catch (Exception e) {
            return value.toString();
        }
    }

    static OperationContext run(OperationContext session, SqlStatement statement) throws HttpException {
        MarketoContext connection = session.getConnection();
        OperationRequest request = new OperationRequest(session, statement);
        String operation = session.getOptions().get("operationname");
        // Only ListTables and ListViews list the catalog; any other operation leaves type null and
        // skips the loop.
        String type = "ListTables".equalsIgnoreCase(operation) ? "TABLE"
                : "ListViews".equalsIgnoreCase(operation) ? "VIEW" : null;
        if (type != null && ConfigReader.isStandardSchema(request.getSchema())) {
            for (TableDef t : TableCatalog.all()) {
                // A missing internal or hidden flag counts as false, so such a table is listed.
                if (t.getType().equals(type) && !PlatformUtils.toBoolean(t.getProperty("other:isinternal"), false)
                        && !PlatformUtils.toBoolean(t.getProperty("other:ishidden"), false)) {
                    request.getSchema().addTable(t);
                }
            }
        }
        TableDef listed = "ListColumns".equalsIgnoreCase(operation)
                ? TableCatalog.find(connection, session.getString("TableName")) : null;
        // Only a catalog table that isn't internal is answered from its schema file, returning
        // before the router; every other table goes to the handler.
        if (listed != null && TableCatalog.all().contains(listed)
                && !PlatformUtils.toBoolean(listed.getProperty("other:isinternal"), false)) {
            for (FieldInfo.FieldInfoBuilder column
                    : SchemaFiles.loadColumns(listed.getName(), TableCatalog.fileName(listed), connection)) {
                MarketoQueries.addColumn(column.build(), session);
            }
            return session;
        }
        // EXEC and named operations have no statement, so the router gets a null table.
        ColumnSchema table = statement == null || statement.getTableName() == null ? null
                : (ColumnSchema) ConfigReader.read(request, statement.getTableName(), true);
        // a SELECT without a table runs in the engine alone
        (table == null && statement instanceof SelectStatement ? new SelectOperation()
                : connection.getRouter().execute(connection, table, request)).run(connection, session, request);
        return session;
    }
}
