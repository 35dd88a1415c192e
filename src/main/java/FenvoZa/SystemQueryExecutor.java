/*
 * Statement executor for system tables: fetchResults picks a query object from the target table
 * name, runs it and logs the outcome, while executeQuery, executeStatement and executeDirect hand
 * statements to a new InformationSchemaFilter bound to the current connection. Column layouts of
 * the built-in tables come from the MetadataSource given to setExecutor, so setExecutor must be
 * called before getColumns or before fetchResults reaches a built-in table. Most other interface
 * methods do nothing or return empty arrays, null or false. setConnection can replace the
 * connection, which is read each time a statement or filter is created.
 */
package FenvoZa;

import java.util.Hashtable;

class SystemQueryExecutor implements StatementExecutor {

	private final SchemaCatalog catalog;

	private final UserCatalog dbCatalog;

	/**
	 * Keyed by normalized table name; a matching entry is used itself, not copied, so the logger
	 * and source set in fetchResults stay on the shared instance.
	 */
	private final Hashtable<String, CustomTableQuery> customQueries;

	private final String source;

	private final Logger2 logger;

	private ConnectionContext connection;

	/**
	 * Supplies column definitions; stays null until setExecutor is called.
	 */
	private MetadataSource executor;

	public SystemQueryExecutor(ConnectionContext connection, UserCatalog dbCatalog, SchemaCatalog catalog, Hashtable<String, CustomTableQuery> customQueries, String source, Logger2 logger) {
		this.connection = connection;

		this.dbCatalog = dbCatalog;

		this.catalog = catalog;

		this.customQueries = customQueries;

		this.source = source;

		this.logger = logger;
	}

	public void setExecutor(MetadataSource executor) {
		this.executor = executor;
	}

	@Override
	public QueryResult executeQuery(ParsedQuery query) throws Exception {
		// Binds the parsed query to the current connection and runs it as a statement.
		return executeStatement(new BoundStatement(connection, query));
	}

	@Override
	public QueryResult executeStatement(QueryStatement stmt) throws Exception {
		// A new filter is created for each call, so no filter state carries over between
		// statements.
		InformationSchemaFilter isf = new InformationSchemaFilter();

		isf.setConnection(connection);

		return isf.executeStatement(stmt);
	}

	@Override
	public QueryResult executeDirect(ParsedQuery query) throws Exception {
		InformationSchemaFilter isf = new InformationSchemaFilter();

		isf.setConnection(connection);

		return isf.executeDirect(query);
	}

	@Override
	public void connect() throws Exception {
		
	}

	@Override
	public void setAutoCommit(boolean commit) throws Exception {
		
	}

	@Override
	public void setConnection(ConnectionContext connection) {
		this.connection = connection;
	}

	@Override
	public void disconnect() throws Exception {
		
	}

	@Override
	public void beginTransaction() throws Exception {
		
	}

	@Override
	public void cancel() throws Exception {
		
	}

	@Override
	public boolean isActive() throws Exception {
		return false;
	}

	@Override
	public void commit() throws Exception {
		
	}

	@Override
	public void rollback() throws Exception {
		
	}

	@Override
	public void flush() throws Exception {
		
	}

	@Override
	public void setTimeout(int queryTimeout) throws Exception {
		
	}

	@Override
	public DataProvider getParent() throws Exception {
		return null;
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		return new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {
		return new TableInfo[0];
	}

	@Override
	public FieldDef[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception {
		// The only metadata lookup that delegates; the other catalog lookups here return empty
		// arrays.
		return executor.getColumns(catalog, schemaPattern, tablePattern, columnPattern);
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String tablePattern) throws Exception {
		return new ProcedureInfo[0];
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table, int unique) throws Exception {
		return new IndexInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		return new PrimaryKeyInfo[0];
	}

	@Override
	public ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
		return new ForeignKeyInfo[0];
	}

	@Override
	public ColumnInfo[] getProcedureParameters(String catalog, String schema, String table) throws Exception {
		return new ColumnInfo[0];
	}

	@Override
	public ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
		return new ForeignKeyInfo[0];
	}

	@Override
	public ColumnInfo[] getFunctionParameters(String catalog, String schema, String table) throws Exception {
		return new ColumnInfo[0];
	}

	@Override
	public void closeStatement(QueryStatement stmt) throws Exception {
		
	}

	@Override
	public QueryStatement createStatement(ParsedQuery query) throws Exception {
		// Statements are bound to whichever connection is current when they are created.
		return new BoundStatement(connection, query);
	}

	@Override
	public StatementMetadata describe(QueryStatement stmt) throws Exception {
		return null;
	}

	@Override
	public ResultData fetchResults(QueryStatement stmt, FetchOptions fetch, int fetchSize) throws Exception {
		ParsedQuery query = stmt.getQuery();

		SqlStatement statement = query.getStatement();

		// A statement with no target gets an empty result with no columns.
		if (null == statement || null == statement.getTarget()) {

			return new StaticTableQuery(new ColumnDef[0]).execute();
		}

		// statements without a system table source are passed through unchanged
		if (null == statement.getTarget().getSource()) {

			// The connection must be a SqlConnection here, or the cast throws ClassCastException.
			PassThroughQuery justSql = new PassThroughQuery();

			justSql.setConnection((SqlConnection) connection);

			justSql.setStatement(statement);

			justSql.setMode(1);

			justSql.prepare();

			return justSql.fetch(fetch);
		}

		// SQL text used only in the log messages: the statement's own text when present, otherwise
		// its tree rendered in the MySQL dialect.
		String sql = null;

		if (query.getStatement().getSql() != null) {

			sql = query.getStatement().getSql();

		} else {

			sql = JsonMapper.forDialect("MySQL").toSql(query.getStatement().getRoot());
		}

		// Timing starts before the table is matched, so the logged duration includes building
		// column definitions and prepare.
		long start = System.currentTimeMillis();

		String table = statement.getTarget().getTableName();

		// The schema and name parts are read after resolveName has seen the QualifiedName, but the
		// branches below compare the unresolved table string.
		QualifiedName name = new QualifiedName(table);

		statement.getTarget().resolveName(name);

		String tableSchema = name.getSchema();

		String tableName = name.getName();

		SystemTableQuery op = null;

		// Names are compared without regard to case, so tables, TABLES and Tables pick the same
		// branch. Each branch reads the INFORMATION_SCHEMA column layout for its table from
		// executor; branches that filter set the statement, plus the schema or table name where
		// they use it, and call prepare last.
		if (Settings.equalsIgnoreCase("SCHEMATA", table)) {

			op = new SchemataQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA", null)));

			op.setStatement(statement);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("TABLES", table)) {

			op = new TablesQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "TABLES", null)));

			op.setSchema(tableSchema);

			op.setStatement(statement);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("VIEWS", table)) {

			op = new ViewsQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "VIEWS", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("COLUMNS", table)) {

			op = new ColumnsQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.setTableName(tableName);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("TRIGGERS", table)) {

			// TRIGGERS gets only a StaticTableQuery built from its column definitions, with no
			// statement and no prepare.
			op = new StaticTableQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS", null)));

		} else if (Settings.equalsIgnoreCase("STATISTICS", table)) {

			op = new StatisticsQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS", null)));

			op.setSchema(tableSchema);

			op.setTableName(tableName);

			op.setStatement(statement);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("ROUTINES", table)) {

			op = new RoutinesQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("PARAMETERS", table)) {

			op = new ParametersQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.setTableName(tableName);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", table)) {

			op = new StaticTableQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", null)));

		} else if (Settings.equalsIgnoreCase("KEY_COLUMN_USAGE", table)) {

			op = new KeyColumnUsageQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.setTableName(tableName);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("TABLE_CONSTRAINTS", table)) {

			op = new TableConstraintsQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", null)));

			op.setSchema(tableSchema);

			op.setTableName(tableName);

			op.setStatement(statement);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("User", table)) {

			// The User and db tables read from the user catalog instead of the schema catalog.
			op = new UserTableQuery(dbCatalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "User", null)));

		} else if (Settings.equalsIgnoreCase("db", table)) {

			// Of these two, only db receives the statement and is prepared.
			op = new DbPrivilegeQuery(dbCatalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "db", null)));

			op.setStatement(statement);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("tables_priv", table)) {

			op = new StaticTableQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "tables_priv", null)));

		} else if (Settings.equalsIgnoreCase("columns_priv", table)) {

			op = new StaticTableQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "columns_priv", null)));

		} else if (Settings.equalsIgnoreCase("procs_priv", table)) {

			op = new StaticTableQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "procs_priv", null)));

		} else if (Settings.equalsIgnoreCase("proc", table)) {

			op = new ProcTableQuery(catalog, ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "proc", null)));

			op.setStatement(statement);

			op.setSchema(tableSchema);

			op.prepare();

		} else if (Settings.equalsIgnoreCase("CHARACTER_SETS", table)) {

			// CHARACTER_SETS and COLLATIONS take only column definitions, no catalog, and are
			// neither given the statement nor prepared.
			op = new CharacterSetsQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS", null)));

		} else if (Settings.equalsIgnoreCase("COLLATIONS", table)) {

			op = new CollationsQuery(ColumnDefs.fromFields(executor.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS", null)));

		} else if (customQueries.containsKey(Settings.normalizeKey(table))) {

			// A custom query is used as stored, without setStatement or prepare being called here.
			op = customQueries.get(Settings.normalizeKey(table));
		}

		// No branch matched: the error carries the statement text, rendered from the tree by
		// SqlWriter when no SQL text is stored, and a fixed error code.
		if (null == op) {

			String str = statement.getSql();

			if (Settings.isNullOrEmpty(str)) {

				SqlWriter writer = new SqlWriter();

				str = writer.toSql(statement.getRoot());
			}

			throw ExceptionUtils.create(ErrorBuilder.format("The SQL statement '{0}' is not supported.", str).withCode(393220).build());
		}

		// Logger and source are set on every query object before it runs, including shared custom
		// queries.
		op.setLogger(logger);

		op.setSource(source);

		try {

			ResultData result = op.execute();

			// Success is logged at level 2 with the row count and elapsed milliseconds, for
			// example 12 rows in 40 ms; a null logger skips logging.
			if (logger != null) {

				logger.log(2, source,
						MessageFormatter.format("The {0} was successful: {1} affected results ({2} ms).",
								new Object[] { "system query [" + IdentifierQuoter.quote(sql) + "]",
										Integer.valueOf(result.getRowCount()), Long.valueOf(System.currentTimeMillis() - start) }));
			}

			return result;

		} catch (Exception ex) {

			// Failures are logged at level 0 with the error description and message, then rethrown
			// unchanged.
			if (logger != null) {

				logger.log(0, source, MessageFormatter.format("The {0} failed. Error: {1}.",
						new Object[] { "system query [" + IdentifierQuoter.quote(sql) + "]",
								Settings.describe(ex) + " - " + Settings.getErrorMessage(ex) }));
			}

			throw ex;
		}
	}
}
