package FenvoZa;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement of the driver: plain (SQL given to execute), prepared (SQL parsed once, '?' and '@name' parameters bound
 * by number or name) or callable (EXEC of a procedure; its output row is read by the getters). SELECT, EXEC and
 * GETDELETED give a ResultSet; INSERT, UPSERT, UPDATE and DELETE give the number of rows the service reports, and
 * those rows as the generated keys.
 */
public class MarketoStatement extends ColumnValues implements CallableStatement {
 private final ConnectionWrapper conn;
 private final int type, concurrency, holdability;
 private final SqlStatement prepared;
 private final CallableParameters parameters = new CallableParameters();
 /**
  * Bound values by 1-based parameter index; they stay bound across executions until
  * clearParameters or a batch replaces them.
  */
 private final Map<Integer, Object> values = new HashMap<Integer, Object>();
 /**
  * Holds SQL strings from addBatch(String) and copies of the bound values from addBatch().
  */
 private final List<Object> batch = new ArrayList<Object>();
 /**
  * Output of the last run; kept after a DML run so getGeneratedKeys can return its rows.
  */
 private ResultData output;
 private ResultSet result;
 /**
  * updateCount -1 means no count: nothing run yet, or the last run gave a result set. maxRows 0 or
  * less means no limit.
  */
 private int updateCount = -1, maxRows, fetchSize, queryTimeout;
 private boolean closeOnCompletion, poolable;

 /** A statement of the connection; sql is null for a plain Statement, else the text to prepare. */
 public MarketoStatement(ConnectionWrapper conn, String sql, int type, int concurrency, int holdability)
   throws SQLException {
  this.conn = conn;
  this.type = type;
  this.concurrency = concurrency;
  this.holdability = holdability;
  // Parsed once here, so a syntax error throws from the constructor, not from execute.
  this.prepared = sql == null ? null : QueryParser.parse(sql);
  if (prepared != null) {
   for (ParameterExpression p : prepared.getParameterList()) {
    String name = p.getName();
    if (prepared instanceof ExecStatement) {
     for (Map.Entry<String, SqlNode> e : ((ExecStatement) prepared).getParameters().entrySet()) {
      // For EXEC, a parameter given as a procedure argument (Name=?) takes the argument's name, so
      // it can be bound by that name; the loop doesn't stop, so the last matching key wins.
      name = e.getValue() == p ? e.getKey() : name;
     }
    }
    // Every parameter gets the same type code and input mode, in order of appearance, so index i
    // is the i-th parameter.
    parameters.add(new ParameterInfo(name, 12, ParameterMetaData.parameterModeIn));
   }
  }
 }

 /** Runs a statement: the text given, or the prepared one with the values bound. */
 private boolean run(String sql) throws SQLException {
  open();
  conn.open();
  // Closed before the new run, so a failing run still leaves no stale result and an update count
  // of -1.
  closeResult();
  SqlStatement st = sql == null ? prepared : QueryParser.parse(sql);
  if (st == null) {
   throw new SQLException("No SQL text to execute.", "HY009");
  }
  // Only the prepared statement binds values; SQL text given to execute never reads them. Every
  // parameter needs a value, and a null from setNull counts as bound.
  for (ParameterExpression p : sql == null ? st.getParameterList() : List.<ParameterExpression>of()) {
   if (!values.containsKey(p.getIndex())) {
    throw new SQLException("No value is bound to parameter " + p.getIndex() + " (" + p + ").", "07001");
   }
   p.setValue(values.get(p.getIndex()));
  }
  conn.log(2, "Executing: {0}", sql == null ? "prepared " + st.getType() + " " + values : sql);
  Object affected = null;
  try {
   // System queries are answered by MetadataRows without calling the service; then there is no
   // session and no affected count.
   OperationContext session = MetadataRows.isSystemQuery(st) ? null : MarketoOperations.execute(conn.connection, st);
   output = session == null ? MetadataRows.systemQuery(conn.connection, st) : ResultData.of(session);
   affected = session == null ? null : session.getAttribute("AffectedRows");
   // A SELECT on a table costs one extra ListColumns call to type its columns.
   if (st.getType() == StatementType.SELECT && st.getTableName() != null && session != null) {
    typeColumns(st.getTableName());
   }
  } catch (Exception e) {
   throw conn.error(e);
  }
  StatementType t = st.getType();
  if (t != StatementType.SELECT && t != StatementType.EXEC && t != StatementType.GETDELETED) {
   // AffectedRows wins when it's an Integer; otherwise the count is the number of rows the service
   // returned.
   updateCount = affected instanceof Integer ? (Integer) affected : output.getRowCount();
   return false;
  }
  // Trims rows from the end down to maxRows, e.g. maxRows 2 over 5 rows removes index 2 three
  // times, leaving 2. DML output has already returned above and isn't trimmed.
  while (maxRows > 0 && output.getRowCount() > maxRows) {
   output.getRows().remove(maxRows);
  }
  // EXEC gets the procedure result set, any other statement the plain one.
  result = resultSet(output, t == StatementType.EXEC);
  return true;
 }

 /** Types the result's columns as the table's columns of the same name (ListColumns); the others stay text. */
 private void typeColumns(String table) throws HttpException {
  FieldDef[] columns = output.getColumns();
  for (PropertyBag c : MarketoOperations.exec(conn.connection, "ListColumns", Map.of("TableName", table)).getRows()) {
   for (int i = 0; i < columns.length; i++) {
    // Names match in any case; columns with no match keep their type.
    if (columns[i].getName().equalsIgnoreCase(c.get("ColumnName"))) {
     columns[i] = MarketoDatabaseMetaData.column(c);
    }
   }
  }
 }

 private ResultSet resultSet(ResultData data, boolean procedure) throws SQLException {
  MarketoResultSet rs = (MarketoResultSet) (procedure ? conn.factory.createSPResultSet(data, conn)
    : conn.factory.createResultSet(data, conn));
  // Links the result set to this statement and hands on the fetch size set so far.
  rs.statement = this;
  rs.setFetchSize(fetchSize);
  return rs;
 }

 private void closeResult() throws SQLException {
  if (result != null) {
   result.close();
  }
  // Also resets the update count, even when there was no result.
  result = null;
  updateCount = -1;
 }

 private void set(int i, Object value) throws SQLException {
  open();
  // Indexes are 1-based and limited to the parameters found when parsing; a plain Statement has
  // none, so every set throws.
  if (i < 1 || i > parameters.size()) {
   throw new SQLException("Invalid parameter index " + i + ".", "07009");
  }
  values.put(i, value);
 }

 /** Binds a parameter by its name: '@name', or the name a procedure parameter is given in EXEC (any case). */
 private void set(String name, Object value) throws SQLException {
  set(parameterIndex(name), value);
 }

 private int parameterIndex(String name) throws SQLException {
  for (int i = 0; i < parameters.size(); i++) {
   String n = parameters.get(i).name;
   // The first parameter whose name equals the given one, or equals it once '@' is put before it,
   // wins; unnamed parameters can't be bound by name.
   if (n != null && (n.equalsIgnoreCase(name) || ("@" + n).equalsIgnoreCase(name))) {
    return i + 1;
   }
  }
  throw new SQLException("Unknown parameter " + name + ".", "07009");
 }

 // The output row of a callable statement: the first row of its result.

 @Override
 protected Object value(int column) throws SQLException {
  // Callable outputs are read by column of the first result row, not by parameter index; no
  // output, an empty result or a column out of range gives 07009.
  if (output == null || output.getRowCount() == 0 || column < 1 || column > output.getColumns().length) {
   throw new SQLException("No output value " + column + ".", "07009");
  }
  return output.getRows().get(0)[column - 1];
 }

 @Override
 protected int type(int column) throws SQLException {
  // Called for its checks only.
  value(column);
  return output.getColumns()[column - 1].getDataType();
 }

 @Override
 public int findColumn(String name) throws SQLException {
  for (int i = 0; output != null && i < output.getColumns().length; i++) {
   if (output.getColumns()[i].getName().equalsIgnoreCase(name)) {
    return i + 1;
   }
  }
  throw new SQLException("No output value " + name + ".", "07009");
 }

 /**
  * Registration records nothing; any column of the output row can be read without it.
  */
 public void registerOutParameter(int i, int sqlType) throws SQLException { open(); }
 public void registerOutParameter(int i, int sqlType, int scale) throws SQLException { open(); }
 public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException { open(); }
 public void registerOutParameter(String c, int sqlType) throws SQLException { open(); }
 public void registerOutParameter(String c, int sqlType, int scale) throws SQLException { open(); }
 public void registerOutParameter(String c, int sqlType, String typeName) throws SQLException { open(); }
 public boolean execute(String sql) throws SQLException { return run(sql); }
 /**
  * The key flags are ignored; getGeneratedKeys works after any DML run.
  */
 public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return run(sql); }
 public boolean execute(String sql, int[] columnIndexes) throws SQLException { return run(sql); }
 public boolean execute(String sql, String[] columnNames) throws SQLException { return run(sql); }

 @Override
 public ResultSet executeQuery(String sql) throws SQLException {
  // The statement has already run when this throws.
  if (!run(sql)) {
   throw new SQLException("The statement does not return a result set.", "07002");
  }
  return result;
 }

 @Override
 public int executeUpdate(String sql) throws SQLException {
  // The statement has already run when this throws.
  if (run(sql)) {
   throw new SQLException("The statement returns a result set.", "07002");
  }
  return updateCount;
 }

 public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return executeUpdate(sql); }
 public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { return executeUpdate(sql); }
 public int executeUpdate(String sql, String[] columnNames) throws SQLException { return executeUpdate(sql); }
 /**
  * A null text runs the prepared statement with the bound values.
  */
 public boolean execute() throws SQLException { return run(null); }
 public ResultSet executeQuery() throws SQLException { return executeQuery(null); }
 public int executeUpdate() throws SQLException { return executeUpdate(null); }

 @Override
 public void addBatch(String sql) throws SQLException {
  open();
  batch.add(sql);
 }

 @Override
 public void addBatch() throws SQLException {
  open();
  // A copy, so later setters don't change this batch entry.
  batch.add(new HashMap<Integer, Object>(values));
 }

 public void clearBatch() throws SQLException { batch.clear(); }

 /** Runs the batch, one statement (or one set of parameter values) after the other; the counts of each. */
 @Override
 @SuppressWarnings("unchecked")
 public int[] executeBatch() throws SQLException {
  int[] counts = new int[batch.size()];
  try {
   for (int i = 0; i < counts.length; i++) {
    if (batch.get(i) instanceof Map) {
     // A batched set of values replaces the bound ones; after the batch the last set stays bound.
     values.clear();
     values.putAll((Map<Integer, Object>) batch.get(i));
    }
    // A statement that gives a result set counts as SUCCESS_NO_INFO. An exception ends the batch
    // without returning counts, and the finally still empties it.
    counts[i] = run(batch.get(i) instanceof String ? (String) batch.get(i) : null) ? SUCCESS_NO_INFO : updateCount;
   }
  } finally {
   batch.clear();
  }
  return counts;
 }

 public void clearParameters() throws SQLException { values.clear(); }
 public ResultSet getResultSet() { return result; }
 public int getUpdateCount() { return updateCount; }

 @Override
 public boolean getMoreResults() throws SQLException {
  // There is only ever one result; this closes it and the update count goes to -1.
  closeResult();
  return false;
 }

 public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }

 /** The rows that the service reported for the last INSERT, UPSERT, UPDATE or DELETE (the records' keys). */
 @Override
 public ResultSet getGeneratedKeys() throws SQLException {
  // The output is returned only when the last run gave no result set (DML); before any run, an
  // empty result with no columns.
  return resultSet(output != null && result == null ? output
    : new ResultData(new FieldDef[0], new ArrayList<Object[]>()), false);
 }

 /** The columns of the result, once the statement has run (null before). */
 @Override
 public ResultSetMetaData getMetaData() throws SQLException {
  // Null before the first run.
  return output == null ? null : conn.factory.createResultSetMetaData(conn, output.getColumns(), null);
 }

 @Override
 public ParameterMetaData getParameterMetaData() throws SQLException {
  return prepared instanceof ExecStatement ? conn.factory.createCallableParameterMetaData(parameters)
    : conn.factory.createPreparedParameterMetaData(parameters, new FieldCollection());
 }

 public Connection getConnection() { return conn; }

 @Override
 public void close() throws SQLException {
  // Closing twice does nothing the second time.
  if (!closed) {
   closed = true;
   closeResult();
  }
 }

 public void closeOnCompletion() { closeOnCompletion = true; }
 public boolean isCloseOnCompletion() { return closeOnCompletion; }
 public void cancel() throws SQLException { throw no(); }
 public int getMaxRows() { return maxRows; }
 public void setMaxRows(int max) { maxRows = max; }
 public int getMaxFieldSize() { return 0; }
 public void setMaxFieldSize(int max) { }

 public int getQueryTimeout() { return queryTimeout; }
 /**
  * Only stored and returned here.
  */
 public void setQueryTimeout(int seconds) { queryTimeout = seconds; }
 public int getFetchSize() { return fetchSize; }
 /**
  * Applies to result sets created after it's set.
  */
 public void setFetchSize(int rows) { fetchSize = rows; }
 public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }

 @Override
 public void setFetchDirection(int direction) throws SQLException {
  // Results are forward only; any other direction throws.
  if (direction != ResultSet.FETCH_FORWARD) {
   throw no();
  }
 }

 public int getResultSetType() { return type; }
 public int getResultSetConcurrency() { return concurrency; }
 public int getResultSetHoldability() { return holdability; }
 public boolean isPoolable() { return poolable; }
 public void setPoolable(boolean poolable) { this.poolable = poolable; }
 public void setEscapeProcessing(boolean enable) { }
 public void setCursorName(String name) throws SQLException { throw no(); }

 // The parameter setters: by number, or by name (callable statements).
 public void setArray(int i, Array x) throws SQLException { throw no(); }
 public void setAsciiStream(String c, InputStream x) throws SQLException { throw no(); }
 public void setAsciiStream(String c, InputStream x, int length) throws SQLException { throw no(); }
 public void setAsciiStream(String c, InputStream x, long length) throws SQLException { throw no(); }
 public void setAsciiStream(int i, InputStream x) throws SQLException { throw no(); }
 public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw no(); }
 public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw no(); }
 public void setBigDecimal(String c, BigDecimal x) throws SQLException { set(c, x); }
 public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, x); }
 public void setBinaryStream(String c, InputStream x) throws SQLException { throw no(); }
 public void setBinaryStream(String c, InputStream x, int length) throws SQLException { throw no(); }
 public void setBinaryStream(String c, InputStream x, long length) throws SQLException { throw no(); }
 public void setBinaryStream(int i, InputStream x) throws SQLException { throw no(); }
 public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw no(); }
 public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw no(); }
 public void setBlob(String c, Blob x) throws SQLException { throw no(); }
 public void setBlob(String c, InputStream x) throws SQLException { throw no(); }
 public void setBlob(String c, InputStream x, long length) throws SQLException { throw no(); }
 public void setBlob(int i, Blob x) throws SQLException { throw no(); }
 public void setBlob(int i, InputStream x) throws SQLException { throw no(); }
 public void setBlob(int i, InputStream x, long length) throws SQLException { throw no(); }
 public void setBoolean(String c, boolean x) throws SQLException { set(c, x); }
 public void setBoolean(int i, boolean x) throws SQLException { set(i, x); }
 public void setByte(String c, byte x) throws SQLException { set(c, x); }
 public void setByte(int i, byte x) throws SQLException { set(i, x); }
 public void setBytes(String c, byte[] x) throws SQLException { set(c, x); }
 public void setBytes(int i, byte[] x) throws SQLException { set(i, x); }
 public void setCharacterStream(String c, Reader x) throws SQLException { throw no(); }
 public void setCharacterStream(String c, Reader x, int length) throws SQLException { throw no(); }
 public void setCharacterStream(String c, Reader x, long length) throws SQLException { throw no(); }
 public void setCharacterStream(int i, Reader x) throws SQLException { throw no(); }
 public void setCharacterStream(int i, Reader x, int length) throws SQLException { throw no(); }
 public void setCharacterStream(int i, Reader x, long length) throws SQLException { throw no(); }
 public void setClob(String c, Clob x) throws SQLException { throw no(); }
 public void setClob(String c, Reader x) throws SQLException { throw no(); }
 public void setClob(String c, Reader x, long length) throws SQLException { throw no(); }
 public void setClob(int i, Clob x) throws SQLException { throw no(); }
 public void setClob(int i, Reader x) throws SQLException { throw no(); }
 public void setClob(int i, Reader x, long length) throws SQLException { throw no(); }
 public void setDate(String c, Date x) throws SQLException { set(c, x); }
 public void setDate(String c, Date x, Calendar cal) throws SQLException { set(c, x); }
 public void setDate(int i, Date x) throws SQLException { set(i, x); }
 public void setDate(int i, Date x, Calendar cal) throws SQLException { set(i, x); }
 public void setDouble(String c, double x) throws SQLException { set(c, x); }
 public void setDouble(int i, double x) throws SQLException { set(i, x); }
 public void setFloat(String c, float x) throws SQLException { set(c, x); }
 public void setFloat(int i, float x) throws SQLException { set(i, x); }
 public void setInt(String c, int x) throws SQLException { set(c, x); }
 public void setInt(int i, int x) throws SQLException { set(i, x); }
 public void setLong(String c, long x) throws SQLException { set(c, x); }
 public void setLong(int i, long x) throws SQLException { set(i, x); }
 public void setNCharacterStream(String c, Reader x) throws SQLException { throw no(); }
 public void setNCharacterStream(String c, Reader x, long length) throws SQLException { throw no(); }
 public void setNCharacterStream(int i, Reader x) throws SQLException { throw no(); }
 public void setNCharacterStream(int i, Reader x, long length) throws SQLException { throw no(); }
 public void setNClob(String c, NClob x) throws SQLException { throw no(); }
 public void setNClob(String c, Reader x) throws SQLException { throw no(); }
 public void setNClob(String c, Reader x, long length) throws SQLException { throw no(); }
 public void setNClob(int i, NClob x) throws SQLException { throw no(); }
 public void setNClob(int i, Reader x) throws SQLException { throw no(); }
 public void setNClob(int i, Reader x, long length) throws SQLException { throw no(); }
 public void setNString(String c, String x) throws SQLException { set(c, x); }
 public void setNString(int i, String x) throws SQLException { set(i, x); }
 public void setNull(String c, int type) throws SQLException { set(c, null); }
 public void setNull(String c, int type, String typeName) throws SQLException { set(c, null); }
 public void setNull(int i, int type) throws SQLException { set(i, null); }
 public void setNull(int i, int type, String typeName) throws SQLException { set(i, null); }
 public void setObject(String c, Object x) throws SQLException { set(c, x); }
 public void setObject(String c, Object x, int type) throws SQLException { set(c, x); }
 public void setObject(String c, Object x, int type, int scale) throws SQLException { set(c, x); }
 public void setObject(int i, Object x) throws SQLException { set(i, x); }
 public void setObject(int i, Object x, int type) throws SQLException { set(i, x); }
 public void setObject(int i, Object x, int type, int scale) throws SQLException { set(i, x); }
 public void setRef(int i, Ref x) throws SQLException { throw no(); }
 public void setRowId(String c, RowId x) throws SQLException { throw no(); }
 public void setRowId(int i, RowId x) throws SQLException { throw no(); }
 public void setSQLXML(String c, SQLXML x) throws SQLException { throw no(); }
 public void setSQLXML(int i, SQLXML x) throws SQLException { throw no(); }
 public void setShort(String c, short x) throws SQLException { set(c, x); }
 public void setShort(int i, short x) throws SQLException { set(i, x); }
 public void setString(String c, String x) throws SQLException { set(c, x); }
 public void setString(int i, String x) throws SQLException { set(i, x); }
 public void setTime(String c, Time x) throws SQLException { set(c, x); }
 public void setTime(String c, Time x, Calendar cal) throws SQLException { set(c, x); }
 public void setTime(int i, Time x) throws SQLException { set(i, x); }
 public void setTime(int i, Time x, Calendar cal) throws SQLException { set(i, x); }
 public void setTimestamp(String c, Timestamp x) throws SQLException { set(c, x); }
 public void setTimestamp(String c, Timestamp x, Calendar cal) throws SQLException { set(c, x); }
 public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, x); }
 public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, x); }
 public void setURL(String c, URL x) throws SQLException { throw no(); }
 public void setURL(int i, URL x) throws SQLException { throw no(); }
 public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw no(); }
}
