/*
 * Contract for running queries against a connection, controlling its transactions and reading its
 * catalog metadata. setConnection supplies the ConnectionContext. executeQuery and executeDirect
 * take a ParsedQuery. createStatement turns a ParsedQuery into the QueryStatement handle that
 * executeStatement, describe, fetchResults and closeStatement take. The metadata methods answer
 * arrays of info records, narrowed by catalog, schema and name arguments. Every method except
 * setConnection declares throws Exception, so callers must handle failure from each one.
 */
package FenvoZa;

/** Runs statements on a connection and answers its metadata (SystemQueryExecutor). */
public interface StatementExecutor {
	QueryResult executeQuery(ParsedQuery query) throws Exception;

	QueryResult executeStatement(QueryStatement stmt) throws Exception;

	QueryResult executeDirect(ParsedQuery query) throws Exception;

	void connect() throws Exception;

	void setAutoCommit(boolean commit) throws Exception;

	void setConnection(ConnectionContext connection);

	void disconnect() throws Exception;

	void beginTransaction() throws Exception;

	void cancel() throws Exception;

	boolean isActive() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void flush() throws Exception;

	void setTimeout(int queryTimeout) throws Exception;

	Object getParent() throws Exception;

	CatalogInfo[] getCatalogs() throws Exception;

	SchemaInfo[] getSchemas(String catalog) throws Exception;

	TableInfo[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception;

	FieldDef[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)
			throws Exception;

	ProcedureInfo[] getProcedures(String catalog, String schemaPattern, String tablePattern) throws Exception;

	/**
	 * unique is passed as an int rather than a boolean; implementations decide which values select
	 * unique indexes.
	 */
	IndexInfo[] getIndexes(String catalog, String schema, String table, int unique) throws Exception;

	PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

	ForeignKeyInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception;

	ColumnInfo[] getProcedureParameters(String catalog, String schema, String table) throws Exception;

	ForeignKeyInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception;

	ColumnInfo[] getFunctionParameters(String catalog, String schema, String table) throws Exception;

	void closeStatement(QueryStatement stmt) throws Exception;

	QueryStatement createStatement(ParsedQuery query) throws Exception;

	StatementMetadata describe(QueryStatement stmt) throws Exception;

	/**
	 * fetchSize is passed separately from the FetchOptions, so a caller can set the row count for
	 * each call.
	 */
	ResultData fetchResults(QueryStatement stmt, FetchOptions fetch, int fetchSize) throws Exception;
}
