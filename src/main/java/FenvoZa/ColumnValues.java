/*
 * Implements the JDBC getters on top of three subclass methods: value, type and findColumn. Each
 * getter reads through get. get first calls open, which throws once closed is set, and it records
 * wasNull for the value it returns. The shared converter then turns the value into the column's or
 * the caller's type. Each by-name getter resolves its column with findColumn and calls the
 * numbered form. The URL, Ref, Blob, Clob, NClob, Array, RowId and SQLXML getters always throw.
 */
package FenvoZa;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The typed getters of one row, by column number (from 1) or name: a ResultSet's current row, or the output row of a
 * CallableStatement. Values are converted from what the row holds (mostly the service's text) by the column's type.
 */
public abstract class ColumnValues extends JdbcObject {
 /**
  * One converter, shared by every instance.
  */
 static final TypeConverter CONV = TypeConverter.DEFAULT;
 protected boolean closed;
 /**
  * Overwritten by every read that goes through get, so it describes only the most recent getter
  * call.
  */
 protected boolean wasNull;
 protected SQLWarning warnings;

 /** The value at a column number of the current row. */
 protected abstract Object value(int column) throws SQLException;

 /** The java.sql.Types code of a column. */
 protected abstract int type(int column) throws SQLException;

 public abstract int findColumn(String name) throws SQLException;

 void open() throws SQLException {
  if (closed) {
   // Uses SQLState HY010.
   throw new SQLException("The object is closed.", "HY010");
  }
 }

 private Object get(int i) throws SQLException {
  open();
  Object v = value(i);
  wasNull = v == null;
  return v;
 }

 private Number num(int i, int type) throws SQLException {
  Object v = get(i);
  // A null value gives 0, as JDBC expects for the primitive getters; wasNull stays true. For
  // example, getInt on a null cell returns 0.
  return v == null ? 0 : (Number) CONV.convert(v, type);
 }

 public boolean wasNull() { return wasNull; }

 public Object getObject(int i) throws SQLException {
  int t = type(i);
  Object v = get(i);
  // Text columns (12), empty strings and nulls are returned as held, so "" in an INTEGER column
  // stays "". Types 91, 92 and 93 (DATE, TIME, TIMESTAMP) go through the date getters. Any other
  // type is converted to its column type.
  return v == null || t == 12 || "".equals(v) ? v : t == 91 ? getDate(i) : t == 92 ? getTime(i)
    : t == 93 ? getTimestamp(i) : CONV.convert(v, t);
 }

 public <T> T getObject(int i, Class<T> type) throws SQLException {
  // Any class not listed falls back to getObject(i). The cast may then throw ClassCastException.
  Object v = type == String.class ? getString(i) : type == Integer.class ? (Object) getInt(i)
    : type == Long.class ? (Object) getLong(i) : type == Double.class ? (Object) getDouble(i)
    : type == Boolean.class ? (Object) getBoolean(i) : type == BigDecimal.class ? getBigDecimal(i)
    : type == Timestamp.class ? getTimestamp(i) : type == Date.class ? getDate(i)
    : type == Time.class ? getTime(i) : getObject(i);
  // The primitive getters return 0 or false for a null value, so wasNull is checked to give null
  // instead.
  return wasNull ? null : type.cast(v);
 }

 public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return getObject(i); }
 public String getString(int i) throws SQLException { return CONV.asString(get(i)); }

 public boolean getBoolean(int i) throws SQLException {
  Object v = get(i);
  // A null value gives false.
  return v != null && (Boolean) CONV.convert(v, 16);
 }

 /**
  * The value is converted as an int and then narrowed, so out-of-range values wrap: 300 gives 44
  * as a byte.
  */
 public byte getByte(int i) throws SQLException { return num(i, 4).byteValue(); }
 public short getShort(int i) throws SQLException { return num(i, 4).shortValue(); }
 public int getInt(int i) throws SQLException { return num(i, 4).intValue(); }
 public long getLong(int i) throws SQLException { return num(i, -5).longValue(); }
 public float getFloat(int i) throws SQLException { return num(i, 7).floatValue(); }
 public double getDouble(int i) throws SQLException { return num(i, 8).doubleValue(); }
 /**
  * The value from get, null included, goes straight to the converter with type 3 (DECIMAL).
  */
 public BigDecimal getBigDecimal(int i) throws SQLException { return (BigDecimal) CONV.convert(get(i), 3); }
 public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
  return (BigDecimal) CONV.convert(get(i), 3, scale);
 }
 public byte[] getBytes(int i) throws SQLException { return CONV.toBytes(get(i), null, null); }

 /** A date-time value; the service's text ("2024-05-01T10:00:00Z") gives its wall time. */
 public Timestamp getTimestamp(int i) throws SQLException {
  Object v = get(i);
  // A value that is already a Timestamp is returned as is. Anything else is parsed by the
  // converter.
  return v == null || v instanceof Timestamp ? (Timestamp) v : Timestamp.valueOf(CONV.toDateTime(v, null).t);
 }

 /**
  * The Calendar is not used. The result is the same as getTimestamp(i), as it is for the other
  * Calendar overloads.
  */
 public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }

 public Date getDate(int i) throws SQLException {
  Timestamp t = getTimestamp(i);
  // Keeps the date part of the timestamp: "2024-05-01T10:00:00Z" gives 2024-05-01. getTime keeps
  // the time part, 10:00:00.
  return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate());
 }

 public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }

 public Time getTime(int i) throws SQLException {
  Timestamp t = getTimestamp(i);
  return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime());
 }

 public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
 public String getNString(int i) throws SQLException { return getString(i); }

 public Reader getCharacterStream(int i) throws SQLException {
  String s = getString(i);
  return s == null ? null : new StringReader(s);
 }

 public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
 /**
  * Each of these getters throws the exception that no() returns, whatever the column holds.
  */
 public URL getURL(int i) throws SQLException { throw no(); }
 public Ref getRef(int i) throws SQLException { throw no(); }
 public Blob getBlob(int i) throws SQLException { throw no(); }
 public Clob getClob(int i) throws SQLException { throw no(); }
 public NClob getNClob(int i) throws SQLException { throw no(); }
 public Array getArray(int i) throws SQLException { throw no(); }
 public RowId getRowId(int i) throws SQLException { throw no(); }
 public SQLXML getSQLXML(int i) throws SQLException { throw no(); }
 /**
  * Each by-name form resolves the column number with findColumn, then calls the numbered form. A
  * type map passed in is not used.
  */
 public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
 public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
 public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c)); }
 public String getString(String c) throws SQLException { return getString(findColumn(c)); }
 public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
 public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
 public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
 public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
 public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
 public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
 public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
 public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
 public BigDecimal getBigDecimal(String c, int scale) throws SQLException {
  return getBigDecimal(findColumn(c), scale);
 }
 public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
 public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
 public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
 public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
 public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
 public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
 public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
 public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
 public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
 public Reader getNCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
 public URL getURL(String c) throws SQLException { throw no(); }
 public Ref getRef(String c) throws SQLException { throw no(); }
 public Blob getBlob(String c) throws SQLException { throw no(); }
 public Clob getClob(String c) throws SQLException { throw no(); }
 public NClob getNClob(String c) throws SQLException { throw no(); }
 public Array getArray(String c) throws SQLException { throw no(); }
 public RowId getRowId(String c) throws SQLException { throw no(); }
 public SQLXML getSQLXML(String c) throws SQLException { throw no(); }
 public SQLWarning getWarnings() { return warnings; }
 public void clearWarnings() { warnings = null; }
 public boolean isClosed() { return closed; }
}
