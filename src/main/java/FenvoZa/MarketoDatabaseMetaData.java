package FenvoZa;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the connection holds (one catalog CData, one schema Marketo): its tables and views (the operations ListTables
 * and ListViews), their columns and keys (ListColumns), and what the driver's SQL supports.
 */
public class MarketoDatabaseMetaData extends JdbcObject implements DatabaseMetaData {
 private static final String CATALOG = ConnectionWrapper.CATALOG, SCHEMA = ConnectionWrapper.SCHEMA;
 private final ConnectionWrapper conn;

 public MarketoDatabaseMetaData(ConnectionWrapper conn) { this.conn = conn; }

 /** A result of the metadata lists (MetadataRows). */
 private interface Rows { ResultData get() throws Exception; }

 /**
  * Each list is built inside rows, so any failure, checked or unchecked, passes through conn.error
  * and reaches the caller as an SQLException.
  */
 private ResultSet rows(Rows rows) throws SQLException {
  try {
   return conn.factory.createResultSet(rows.get(), conn);
  } catch (Exception e) {
   throw conn.error(e);
  }
 }

 /** The column of a ListColumns row. */
 static ColumnInfo column(PropertyBag c) {
  // A missing Length gives -1, missing IsKey and IsReadOnly give false; the last two arguments are
  // the same for every column.
  return new ColumnInfo(c.get("ColumnName"), c.get("DataTypeName"), Settings.parseInt(c.get("Length"), -1),
    PlatformUtils.toBoolean(c.get("IsKey"), false), PlatformUtils.toBoolean(c.get("IsReadOnly"), false), 2, null);
 }

 @Override
 public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
   throws SQLException {
  return rows(() -> MetadataRows.tables(conn.connection, catalog, schemaPattern, tableNamePattern, types));
 }

 @Override
 public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
   throws SQLException {
  return rows(() -> MetadataRows.columns(conn.connection, catalog, schemaPattern, tableNamePattern, columnNamePattern));
 }

 @Override
 public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
  return rows(() -> MetadataRows.primaryKeys(conn.connection, catalog, schema, table));
 }

 /** The one index of a table: its primary key. */
 @Override
 public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
   throws SQLException {
  // unique is passed on; approximate is not used.
  return rows(() -> MetadataRows.indexes(conn.connection, catalog, schema, table, unique));
 }

 @Override
 public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
  return rows(() -> MetadataRows.procedures(conn.connection, catalog, schemaPattern, procedureNamePattern));
 }

 @Override
 public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
  return rows(() -> MetadataRows.schemas(conn.connection, catalog, schemaPattern));
 }

 /**
  * Null catalog and pattern: the schemas are not narrowed.
  */
 public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

 @Override
 public ResultSet getCatalogs() throws SQLException {
  return rows(() -> MetadataRows.catalogs(conn.connection));
 }

 @Override
 public ResultSet getTableTypes() throws SQLException {
  // Only TABLE and VIEW, the kinds the tables list reports.
  return rows(() -> MetadataRows.result("TABLE_TYPE",
    new ArrayList<Object[]>(List.of(new Object[] { "TABLE" }, new Object[] { "VIEW" }))));
 }

 /** The types of the Marketo columns. */
 @Override
 public ResultSet getTypeInfo() throws SQLException {
  List<Object[]> rows = new ArrayList<Object[]>();
  // Each Marketo type name goes through ColumnInfo to get the java.sql.Types code a column of that
  // type gets.
  for (String type : new String[] { "boolean", "long", "integer", "decimal", "double", "string", "date", "datetime" }) {
   FieldDef f = new ColumnInfo(type, type, -1, false, false, 2, null);
   int t = f.getDataType();
   // Literals of VARCHAR (12), DATE (91) and TIMESTAMP (93) are quoted; the others are not.
   String quote = t == 12 || t == 91 || t == 93 ? "'" : null;
   // Values follow the column list below: CASE_SENSITIVE only for VARCHAR, UNSIGNED_ATTRIBUTE for
   // BOOLEAN (16), VARCHAR and codes above 90, the date types here; NUM_PREC_RADIX is 10.
   rows.add(new Object[] { MarketoResultSetMetaData.typeName(t), t, MarketoResultSetMetaData.size(f), quote, quote,
     null, (int) typeNullable, t == 12, (int) typeSearchable, t == 16 || t == 12 || t > 90, false, false, type, 0, 0,
     null, null, 10 });
  }
  // A leading # marks a column whose rows hold integers and ! one whose rows hold booleans; the
  // rest hold text. Keep each prefix in step with the values above.
  return rows(() -> MetadataRows.result("TYPE_NAME,#DATA_TYPE,#PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,"
    + "#NULLABLE,!CASE_SENSITIVE,#SEARCHABLE,!UNSIGNED_ATTRIBUTE,!FIXED_PREC_SCALE,!AUTO_INCREMENT,LOCAL_TYPE_NAME,"
    + "#MINIMUM_SCALE,#MAXIMUM_SCALE,#SQL_DATA_TYPE,#SQL_DATETIME_SUB,#NUM_PREC_RADIX", rows));
 }

 /** No foreign keys are declared: the imported and exported keys are empty. */
 private ResultSet noKeys() throws SQLException {
  // The JDBC column set shared by the imported, exported and cross-reference lists, with no rows.
  return rows(() -> MetadataRows.result("PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
    + "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,#KEY_SEQ,#UPDATE_RULE,#DELETE_RULE,FK_NAME,PK_NAME,#DEFERRABILITY",
    new ArrayList<Object[]>()));
 }

 public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return noKeys(); }
 public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return noKeys(); }
 public ResultSet getCrossReference(String pc, String ps, String pt, String fc, String fs, String ft)
   throws SQLException {
  return noKeys();
 }
 public Connection getConnection() { return conn; }
 public String getURL() throws SQLException {
  // Only the URL property goes into the returned URL; every other connection property is left out.
  return MarketoDriver.PREFIX + "URL=" + conn.connection.getProperty("URL") + ";";
 }
 /**
  * The OAuth client id serves as the user name.
  */
 public String getUserName() throws SQLException { return conn.connection.getProperty("OAuthClientId"); }
 public boolean isReadOnly() throws SQLException { return conn.isReadOnly(); }
 public String getDatabaseProductName() { return "Marketo"; }
 /**
  * Major 1 and minor 0 below match this "REST v1".
  */
 public String getDatabaseProductVersion() { return "REST v1"; }
 public int getDatabaseMajorVersion() { return 1; }
 public int getDatabaseMinorVersion() { return 0; }
 public String getDriverName() { return "Marketo JDBC driver"; }
 /**
  * MAJOR.MINOR, with no further part.
  */
 public String getDriverVersion() { return MarketoDriver.MAJOR + "." + MarketoDriver.MINOR; }
 public int getDriverMajorVersion() { return MarketoDriver.MAJOR; }
 public int getDriverMinorVersion() { return MarketoDriver.MINOR; }
 public int getJDBCMajorVersion() { return 4; }
 public int getJDBCMinorVersion() { return 2; }
 /**
  * Identifiers are delimited with double quotes.
  */
 public String getIdentifierQuoteString() { return "\""; }
 /**
  * A backslash escapes % and _ in the name patterns these methods take.
  */
 public String getSearchStringEscape() { return "\\"; }
 public String getCatalogSeparator() { return "."; }
 public String getCatalogTerm() { return "catalog"; }
 public String getSchemaTerm() { return "schema"; }
 public String getProcedureTerm() { return "procedure"; }
 /**
  * Comma separated, as JDBC asks: the driver's SQL words that are not SQL:2003 keywords.
  */
 public String getSQLKeywords() { return "EXEC,EXECUTE,GETDELETED,LIMIT,OFFSET,TOP,UPSERT"; }
 public String getExtraNameCharacters() { return ""; }
 public String getNumericFunctions() { return ""; }
 public String getStringFunctions() { return ""; }
 public String getSystemFunctions() { return ""; }
 public String getTimeDateFunctions() { return ""; }
 /**
  * There are no transactions: TRANSACTION_NONE is the only level accepted, and
  * supportsTransactions is false.
  */
 public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
 /**
  * Holdability is fixed, and it is the only one supportsResultSetHoldability accepts.
  */
 public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
 public int getSQLStateType() { return sqlStateSQL; }
 public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
 /**
  * Forward-only and scroll-insensitive results only; never scroll-sensitive.
  */
 public boolean supportsResultSetType(int type) { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }

 @Override
 public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
  // Only read-only concurrency; updatable result sets are refused for every type.
  return type != ResultSet.TYPE_SCROLL_SENSITIVE && concurrency == ResultSet.CONCUR_READ_ONLY;
 }

 public boolean supportsResultSetHoldability(int holdability) {
  return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
 }
 public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }

 // What the SQL of the driver supports. Limits: 0, none known.
 public boolean allProceduresAreCallable() { return true; }
 public boolean allTablesAreSelectable() { return true; }
 public boolean autoCommitFailureClosesAllResultSets() { return false; }
 public boolean dataDefinitionCausesTransactionCommit() { return false; }
 public boolean dataDefinitionIgnoredInTransactions() { return false; }
 public boolean deletesAreDetected(int a) { return false; }
 public boolean doesMaxRowSizeIncludeBlobs() { return false; }
 public boolean generatedKeyAlwaysReturned() { return false; }
 public boolean insertsAreDetected(int a) { return false; }
 /**
  * In a qualified name the catalog comes first, before the "." separator.
  */
 public boolean isCatalogAtStart() { return true; }
 public boolean locatorsUpdateCopy() { return false; }
 public boolean nullPlusNonNullIsNull() { return true; }
 public boolean nullsAreSortedAtEnd() { return false; }
 public boolean nullsAreSortedAtStart() { return false; }
 public boolean nullsAreSortedHigh() { return false; }
 /**
  * NULLs sort as the lowest values: first when ascending, last when descending.
  */
 public boolean nullsAreSortedLow() { return true; }
 public boolean othersDeletesAreVisible(int a) { return false; }
 public boolean othersInsertsAreVisible(int a) { return false; }
 public boolean othersUpdatesAreVisible(int a) { return false; }
 public boolean ownDeletesAreVisible(int a) { return false; }
 public boolean ownInsertsAreVisible(int a) { return false; }
 public boolean ownUpdatesAreVisible(int a) { return false; }
 public boolean storesLowerCaseIdentifiers() { return false; }
 public boolean storesLowerCaseQuotedIdentifiers() { return false; }
 /**
  * Identifiers keep their case as written, quoted or not.
  */
 public boolean storesMixedCaseIdentifiers() { return true; }
 public boolean storesMixedCaseQuotedIdentifiers() { return true; }
 public boolean storesUpperCaseIdentifiers() { return false; }
 public boolean storesUpperCaseQuotedIdentifiers() { return false; }
 public boolean supportsANSI92EntryLevelSQL() { return false; }
 public boolean supportsANSI92FullSQL() { return false; }
 public boolean supportsANSI92IntermediateSQL() { return false; }
 public boolean supportsAlterTableWithAddColumn() { return false; }
 public boolean supportsAlterTableWithDropColumn() { return false; }
 public boolean supportsBatchUpdates() { return true; }
 public boolean supportsCatalogsInDataManipulation() { return true; }
 public boolean supportsCatalogsInIndexDefinitions() { return false; }
 public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
 public boolean supportsCatalogsInProcedureCalls() { return false; }
 public boolean supportsCatalogsInTableDefinitions() { return false; }
 public boolean supportsColumnAliasing() { return true; }
 public boolean supportsConvert() { return false; }
 public boolean supportsConvert(int a, int b) { return false; }
 public boolean supportsCoreSQLGrammar() { return false; }
 public boolean supportsCorrelatedSubqueries() { return false; }
 public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
 public boolean supportsDataManipulationTransactionsOnly() { return false; }
 public boolean supportsDifferentTableCorrelationNames() { return true; }
 public boolean supportsExpressionsInOrderBy() { return true; }
 public boolean supportsExtendedSQLGrammar() { return false; }
 public boolean supportsFullOuterJoins() { return true; }
 /**
  * Generated keys may be asked for, but generatedKeyAlwaysReturned is false: a valid request is
  * not sure to return them.
  */
 public boolean supportsGetGeneratedKeys() { return true; }
 public boolean supportsGroupBy() { return true; }
 public boolean supportsGroupByBeyondSelect() { return true; }
 public boolean supportsGroupByUnrelated() { return true; }
 public boolean supportsIntegrityEnhancementFacility() { return false; }
 /**
  * LIKE takes no ESCAPE clause.
  */
 public boolean supportsLikeEscapeClause() { return false; }
 public boolean supportsLimitedOuterJoins() { return true; }
 public boolean supportsMinimumSQLGrammar() { return true; }
 public boolean supportsMixedCaseIdentifiers() { return true; }
 public boolean supportsMixedCaseQuotedIdentifiers() { return true; }
 /**
  * One result per execution: never several results, open or not.
  */
 public boolean supportsMultipleOpenResults() { return false; }
 public boolean supportsMultipleResultSets() { return false; }
 public boolean supportsMultipleTransactions() { return false; }
 /**
  * Callable statements take parameters by name.
  */
 public boolean supportsNamedParameters() { return true; }
 public boolean supportsNonNullableColumns() { return true; }
 public boolean supportsOpenCursorsAcrossCommit() { return false; }
 public boolean supportsOpenCursorsAcrossRollback() { return false; }
 public boolean supportsOpenStatementsAcrossCommit() { return false; }
 public boolean supportsOpenStatementsAcrossRollback() { return false; }
 public boolean supportsOrderByUnrelated() { return true; }
 public boolean supportsOuterJoins() { return true; }
 public boolean supportsPositionedDelete() { return false; }
 public boolean supportsPositionedUpdate() { return false; }
 public boolean supportsSavepoints() { return false; }
 public boolean supportsSchemasInDataManipulation() { return true; }
 public boolean supportsSchemasInIndexDefinitions() { return false; }
 public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
 public boolean supportsSchemasInProcedureCalls() { return false; }
 public boolean supportsSchemasInTableDefinitions() { return false; }
 public boolean supportsSelectForUpdate() { return false; }
 public boolean supportsStatementPooling() { return false; }
 public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
 public boolean supportsStoredProcedures() { return true; }
 public boolean supportsSubqueriesInComparisons() { return true; }
 public boolean supportsSubqueriesInExists() { return true; }
 public boolean supportsSubqueriesInIns() { return true; }
 public boolean supportsSubqueriesInQuantifieds() { return false; }
 public boolean supportsTableCorrelationNames() { return true; }
 public boolean supportsTransactions() { return false; }
 /**
  * Neither UNION nor UNION ALL, although subqueries in IN, EXISTS and comparisons are accepted.
  */
 public boolean supportsUnion() { return false; }
 public boolean supportsUnionAll() { return false; }
 public boolean updatesAreDetected(int a) { return false; }
 public boolean usesLocalFilePerTable() { return false; }
 public boolean usesLocalFiles() { return false; }
 public int getMaxBinaryLiteralLength() { return 0; }
 public int getMaxCatalogNameLength() { return 0; }
 public int getMaxCharLiteralLength() { return 0; }
 public int getMaxColumnNameLength() { return 0; }
 public int getMaxColumnsInGroupBy() { return 0; }
 public int getMaxColumnsInIndex() { return 0; }
 public int getMaxColumnsInOrderBy() { return 0; }
 public int getMaxColumnsInSelect() { return 0; }
 public int getMaxColumnsInTable() { return 0; }
 public int getMaxConnections() { return 0; }
 public int getMaxCursorNameLength() { return 0; }
 public int getMaxIndexLength() { return 0; }
 public int getMaxProcedureNameLength() { return 0; }
 public int getMaxRowSize() { return 0; }
 public int getMaxSchemaNameLength() { return 0; }
 public int getMaxStatementLength() { return 0; }
 public int getMaxStatements() { return 0; }
 public int getMaxTableNameLength() { return 0; }
 public int getMaxTablesInSelect() { return 0; }
 public int getMaxUserNameLength() { return 0; }
 // Not supported: what no job reads.
 public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { throw no(); }
 public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException {
  throw no();
 }
 public ResultSet getClientInfoProperties() throws SQLException { throw no(); }
 public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { throw no(); }
 public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { throw no(); }
 public ResultSet getFunctions(String a, String b, String c) throws SQLException { throw no(); }
 public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException {
  // Unlike its neighbours, this list is answered, from MetadataRows as the other supported lists
  // are.
  return rows(() -> MetadataRows.procedureColumns(conn.connection, a, b, c, d));
 }
 public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { throw no(); }
 public ResultSet getSuperTables(String a, String b, String c) throws SQLException { throw no(); }
 public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { throw no(); }
 public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { throw no(); }
 public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { throw no(); }
 public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { throw no(); }
}
