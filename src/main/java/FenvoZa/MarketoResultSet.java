/*
 * Exposes an in-memory ResultData through JDBC as a read-only, scroll-insensitive cursor: one row
 * index moves over the list of row arrays, and the getters inherited from ColumnValues reach the
 * data through value and type. Every cursor move goes through move, which clamps the index so it
 * never leaves the before-first and after-last positions. Row changes, streams and cursor names
 * are refused by throwing from no().
 */
package FenvoZa;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/** A read-only, scrollable result over the rows of a ResultData. */
public class MarketoResultSet extends ColumnValues implements ResultSet {
 private final ResultData data;
 /**
  * Supplies the factory that builds the metadata returned by getMetaData.
  */
 private final ConnectionWrapper conn;
 /**
  * Stays null unless the running statement assigns it; close consults it.
  */
 Statement statement;
 /**
  * Zero-based index of the current row; -1 is before the first row and the row count is after the
  * last.
  */
 private int row = -1;
 /**
  * Only stored and returned by getFetchSize.
  */
 private int fetchSize;

 /**
  * A result of the connection; its statement (getStatement) is set by the statement that runs it, none for metadata.
  */
 public MarketoResultSet(ResultData data, ConnectionWrapper conn) {
  this.data = data;
  this.conn = conn;
 }

 @Override
 protected Object value(int column) throws SQLException {
  // The row is checked before the column, so on an unpositioned cursor even a bad column index
  // reports no current row.
  if (row < 0 || row >= data.getRowCount()) {
   throw new SQLException("No current row.", "24000");
  }
  check(column);
  // JDBC columns are 1-based, so column 1 is element 0 of the row array.
  return data.getRows().get(row)[column - 1];
 }

 @Override
 protected int type(int column) throws SQLException {
  // Unlike value, this needs no current row, so types can be read before the first next.
  check(column);
  return data.getColumns()[column - 1].getDataType();
 }

 private void check(int column) throws SQLException {
  // The upper bound is the number of column definitions, not the width of a row array.
  if (column < 1 || column > data.getColumns().length) {
   throw new SQLException("Invalid column index " + column + ".", "07009");
  }
 }

 @Override
 public int findColumn(String name) throws SQLException {
  FieldDef[] columns = data.getColumns();
  for (int i = 0; i < columns.length; i++) {
   // Names match without regard to case and the first match wins, so with columns ID and id,
   // findColumn("id") returns the lower index.
   if (columns[i].getName().equalsIgnoreCase(name)) {
    return i + 1;
   }
  }
  throw new SQLException("Invalid column name " + name + ".", "42S22");
 }

 public ResultSetMetaData getMetaData() throws SQLException {
  // Built anew on each call from the connection's factory, passing the column definitions and no
  // table.
  return conn.factory.createResultSetMetaData(conn, data.getColumns(), null);
 }
 public Statement getStatement() { return statement; }

 /** Closes the result, and its statement if that closes on completion. */
 @Override
 public void close() throws SQLException {
  // Only the first call has an effect, so this result closes its statement at most once, however
  // often close is called.
  if (!closed) {
   closed = true;
   // A result created for metadata has no statement, so closing it closes nothing else.
   if (statement != null && statement.isCloseOnCompletion()) {
    statement.close();
   }
  }
 }

 private boolean move(int to) throws SQLException {
  // open() is called before the row changes, for every cursor method that goes through move.
  open();
  // With 3 rows, move(5) clamps to 3, after the last row, and returns false; move(-4) clamps to
  // -1, before the first row.
  row = Math.max(-1, Math.min(to, data.getRowCount()));
  return row >= 0 && row < data.getRowCount();
 }

 public boolean next() throws SQLException { return move(row + 1); }
 public boolean previous() throws SQLException { return move(row - 1); }
 /**
  * On an empty result first clamps to 0, which is the after-last position, and last goes to -1,
  * before the first; both return false.
  */
 public boolean first() throws SQLException { return move(0); }
 public boolean last() throws SQLException { return move(data.getRowCount() - 1); }
 /**
  * A positive n is 1-based, so absolute(1) is row 0; absolute(0) goes before the first row, and
  * absolute(-1) goes to the last, rowCount - 1.
  */
 public boolean absolute(int n) throws SQLException { return move(n >= 0 ? n - 1 : data.getRowCount() + n); }
 /**
  * relative(0) keeps the current row but still reports whether the cursor is on a row.
  */
 public boolean relative(int n) throws SQLException { return move(row + n); }
 public void beforeFirst() throws SQLException { move(-1); }
 public void afterLast() throws SQLException { move(data.getRowCount()); }
 /**
  * On an empty result this and isAfterLast are false wherever the cursor is, since both require at
  * least one row.
  */
 public boolean isBeforeFirst() throws SQLException { return row < 0 && data.getRowCount() > 0; }
 public boolean isAfterLast() throws SQLException { return row >= data.getRowCount() && data.getRowCount() > 0; }
 public boolean isFirst() throws SQLException { return row == 0 && data.getRowCount() > 0; }
 /**
  * row >= 0 keeps an empty result from counting as last, where row -1 would equal rowCount - 1.
  */
 public boolean isLast() throws SQLException { return row >= 0 && row == data.getRowCount() - 1; }
 /**
  * Reports the 1-based row number, or 0 before the first or after the last row.
  */
 public int getRow() throws SQLException { return row >= 0 && row < data.getRowCount() ? row + 1 : 0; }
 /**
  * Type, concurrency, holdability and fetch direction are constants, whatever produced the data.
  */
 public int getType() { return TYPE_SCROLL_INSENSITIVE; }
 public int getConcurrency() { return CONCUR_READ_ONLY; }
 public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
 public int getFetchDirection() { return FETCH_FORWARD; }

 @Override
 public void setFetchDirection(int direction) throws SQLException {
  // Only FETCH_FORWARD is accepted; any other direction throws, even though previous and last
  // still move backwards.
  if (direction != FETCH_FORWARD) {
   throw no();
  }
 }

 public int getFetchSize() { return fetchSize; }
 /**
  * Any value is kept, including zero or a negative one.
  */
 public void setFetchSize(int rows) { fetchSize = rows; }
 /**
  * Cursor names and byte streams are not offered; these getters throw from no() for any column.
  */
 public String getCursorName() throws SQLException { throw no(); }
 public InputStream getAsciiStream(int i) throws SQLException { throw no(); }
 public InputStream getAsciiStream(String c) throws SQLException { throw no(); }
 public InputStream getBinaryStream(int i) throws SQLException { throw no(); }
 public InputStream getBinaryStream(String c) throws SQLException { throw no(); }
 public InputStream getUnicodeStream(int i) throws SQLException { throw no(); }
 public InputStream getUnicodeStream(String c) throws SQLException { throw no(); }
 /**
  * No row can change, so these always answer false.
  */
 public boolean rowUpdated() { return false; }
 public boolean rowInserted() { return false; }
 public boolean rowDeleted() { return false; }

 // The result is read-only: no row changes.
 public void cancelRowUpdates() throws SQLException { throw no(); }
 /**
  * Like cancelRowUpdates, these throw before looking at any argument, so a bad column index or
  * name is never reported here.
  */
 public void deleteRow() throws SQLException { throw no(); }
 public void insertRow() throws SQLException { throw no(); }
 public void moveToCurrentRow() throws SQLException { throw no(); }
 public void moveToInsertRow() throws SQLException { throw no(); }
 public void refreshRow() throws SQLException { throw no(); }
 public void updateArray(String c, Array x) throws SQLException { throw no(); }
 public void updateArray(int i, Array x) throws SQLException { throw no(); }
 public void updateAsciiStream(String c, InputStream x) throws SQLException { throw no(); }
 public void updateAsciiStream(String c, InputStream x, int n) throws SQLException { throw no(); }
 public void updateAsciiStream(String c, InputStream x, long n) throws SQLException { throw no(); }
 public void updateAsciiStream(int i, InputStream x) throws SQLException { throw no(); }
 public void updateAsciiStream(int i, InputStream x, int n) throws SQLException { throw no(); }
 public void updateAsciiStream(int i, InputStream x, long n) throws SQLException { throw no(); }
 public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw no(); }
 public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw no(); }
 public void updateBinaryStream(String c, InputStream x) throws SQLException { throw no(); }
 public void updateBinaryStream(String c, InputStream x, int n) throws SQLException { throw no(); }
 public void updateBinaryStream(String c, InputStream x, long n) throws SQLException { throw no(); }
 public void updateBinaryStream(int i, InputStream x) throws SQLException { throw no(); }
 public void updateBinaryStream(int i, InputStream x, int n) throws SQLException { throw no(); }
 public void updateBinaryStream(int i, InputStream x, long n) throws SQLException { throw no(); }
 public void updateBlob(String c, Blob x) throws SQLException { throw no(); }
 public void updateBlob(String c, InputStream x) throws SQLException { throw no(); }
 public void updateBlob(String c, InputStream x, long n) throws SQLException { throw no(); }
 public void updateBlob(int i, Blob x) throws SQLException { throw no(); }
 public void updateBlob(int i, InputStream x) throws SQLException { throw no(); }
 public void updateBlob(int i, InputStream x, long n) throws SQLException { throw no(); }
 public void updateBoolean(String c, boolean x) throws SQLException { throw no(); }
 public void updateBoolean(int i, boolean x) throws SQLException { throw no(); }
 public void updateByte(String c, byte x) throws SQLException { throw no(); }
 public void updateByte(int i, byte x) throws SQLException { throw no(); }
 public void updateBytes(String c, byte[] x) throws SQLException { throw no(); }
 public void updateBytes(int i, byte[] x) throws SQLException { throw no(); }
 public void updateCharacterStream(String c, Reader x) throws SQLException { throw no(); }
 public void updateCharacterStream(String c, Reader x, int n) throws SQLException { throw no(); }
 public void updateCharacterStream(String c, Reader x, long n) throws SQLException { throw no(); }
 public void updateCharacterStream(int i, Reader x) throws SQLException { throw no(); }
 public void updateCharacterStream(int i, Reader x, int n) throws SQLException { throw no(); }
 public void updateCharacterStream(int i, Reader x, long n) throws SQLException { throw no(); }
 public void updateClob(String c, Clob x) throws SQLException { throw no(); }
 public void updateClob(String c, Reader x) throws SQLException { throw no(); }
 public void updateClob(String c, Reader x, long n) throws SQLException { throw no(); }
 public void updateClob(int i, Clob x) throws SQLException { throw no(); }
 public void updateClob(int i, Reader x) throws SQLException { throw no(); }
 public void updateClob(int i, Reader x, long n) throws SQLException { throw no(); }
 /**
  * The by-name and by-index forms of each setter behave the same, since neither calls findColumn
  * or check.
  */
 public void updateDate(String c, Date x) throws SQLException { throw no(); }
 public void updateDate(int i, Date x) throws SQLException { throw no(); }
 public void updateDouble(String c, double x) throws SQLException { throw no(); }
 public void updateDouble(int i, double x) throws SQLException { throw no(); }
 public void updateFloat(String c, float x) throws SQLException { throw no(); }
 public void updateFloat(int i, float x) throws SQLException { throw no(); }
 public void updateInt(String c, int x) throws SQLException { throw no(); }
 public void updateInt(int i, int x) throws SQLException { throw no(); }
 public void updateLong(String c, long x) throws SQLException { throw no(); }
 public void updateLong(int i, long x) throws SQLException { throw no(); }
 public void updateNCharacterStream(String c, Reader x) throws SQLException { throw no(); }
 public void updateNCharacterStream(String c, Reader x, long n) throws SQLException { throw no(); }
 public void updateNCharacterStream(int i, Reader x) throws SQLException { throw no(); }
 public void updateNCharacterStream(int i, Reader x, long n) throws SQLException { throw no(); }
 public void updateNClob(String c, NClob x) throws SQLException { throw no(); }
 public void updateNClob(String c, Reader x) throws SQLException { throw no(); }
 public void updateNClob(String c, Reader x, long n) throws SQLException { throw no(); }
 public void updateNClob(int i, NClob x) throws SQLException { throw no(); }
 public void updateNClob(int i, Reader x) throws SQLException { throw no(); }
 public void updateNClob(int i, Reader x, long n) throws SQLException { throw no(); }
 public void updateNString(String c, String x) throws SQLException { throw no(); }
 public void updateNString(int i, String x) throws SQLException { throw no(); }
 public void updateNull(String c) throws SQLException { throw no(); }
 public void updateNull(int i) throws SQLException { throw no(); }
 public void updateObject(String c, Object x) throws SQLException { throw no(); }
 public void updateObject(String c, Object x, int n) throws SQLException { throw no(); }
 public void updateObject(int i, Object x) throws SQLException { throw no(); }
 public void updateObject(int i, Object x, int n) throws SQLException { throw no(); }
 public void updateRef(String c, Ref x) throws SQLException { throw no(); }
 public void updateRef(int i, Ref x) throws SQLException { throw no(); }
 /**
  * Because every setter throws, updateRow has nothing to write and throws as well.
  */
 public void updateRow() throws SQLException { throw no(); }
 public void updateRowId(String c, RowId x) throws SQLException { throw no(); }
 public void updateRowId(int i, RowId x) throws SQLException { throw no(); }
 public void updateSQLXML(String c, SQLXML x) throws SQLException { throw no(); }
 public void updateSQLXML(int i, SQLXML x) throws SQLException { throw no(); }
 public void updateShort(String c, short x) throws SQLException { throw no(); }
 public void updateShort(int i, short x) throws SQLException { throw no(); }
 public void updateString(String c, String x) throws SQLException { throw no(); }
 public void updateString(int i, String x) throws SQLException { throw no(); }
 public void updateTime(String c, Time x) throws SQLException { throw no(); }
 public void updateTime(int i, Time x) throws SQLException { throw no(); }
 public void updateTimestamp(String c, Timestamp x) throws SQLException { throw no(); }
 public void updateTimestamp(int i, Timestamp x) throws SQLException { throw no(); }
}
