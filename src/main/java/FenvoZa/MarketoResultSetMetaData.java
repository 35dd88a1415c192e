/*
 * Reports column metadata from an array of FieldDef and an optional TableInfo; every per-column
 * call takes a 1-based index that column() checks, and type names, classes and sizes are derived
 * from each column's java.sql.Types code.
 */
package FenvoZa;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** The columns of a result: names, java.sql.Types codes, sizes and flags of its FieldDefs. */
public class MarketoResultSetMetaData extends JdbcObject implements ResultSetMetaData {
 private final FieldDef[] columns;
 private final TableInfo table;

 public MarketoResultSetMetaData(FieldDef[] columns, TableInfo table) {
  this.columns = columns;
  this.table = table;
 }

 /** The type name of a java.sql.Types code. */
 static String typeName(int type) {
  // JDBCType.valueOf throws IllegalArgumentException for a code it does not know.
  return JDBCType.valueOf(type).getName();
 }

 /** The Java class of the values of a java.sql.Types code. */
 static String className(int type) {
  switch (type) {
   case 4: return "java.lang.Integer";
   case -5: return "java.lang.Long";
   case 8: return "java.lang.Double";
   case 7: return "java.lang.Float";
   case 3: return "java.math.BigDecimal";
   case 16: return "java.lang.Boolean";
   case 91: return "java.sql.Date";
   case 92: return "java.sql.Time";
   case 93: return "java.sql.Timestamp";
   // Any code not listed, 12 among them, is reported as java.lang.String.
   default: return "java.lang.String";
  }
 }

 /** The size of a column: its length when known, else that of its type. */
 static int size(FieldDef f) {
  // Only a ColumnInfo carries a length; other FieldDefs use -1, so for them an unlisted type falls
  // back to 2000.
  int length = f instanceof ColumnInfo ? ((ColumnInfo) f).getLength() : -1;
  switch (f.getDataType()) {
   case 4: return 10;
   case -5: return 19;
   case 8: return 15;
   case 3: return 38;
   case 16: return 1;
   case 91: return 10;
   case 93: return 23;
   // Listed types get fixed sizes whatever their length; codes 7 and 92 are not listed here, so
   // they too use the length or 2000.
   default: return length > 0 ? length : 2000;
  }
 }

 private FieldDef column(int i) throws SQLException {
  if (i < 1 || i > columns.length) {
   throw new SQLException("Invalid column index " + i + ".", "07009");
  }
  return columns[i - 1];
 }

 public int getColumnCount() { return columns.length; }
 public String getColumnName(int i) throws SQLException { return column(i).getName(); }
 public String getColumnLabel(int i) throws SQLException { return column(i).getName(); }
 public int getColumnType(int i) throws SQLException { return column(i).getDataType(); }
 public String getColumnTypeName(int i) throws SQLException { return typeName(getColumnType(i)); }
 public String getColumnClassName(int i) throws SQLException { return className(getColumnType(i)); }
 public int getColumnDisplaySize(int i) throws SQLException { return size(column(i)); }
 /**
  * Precision is the same number as the display size, and scale is always 0.
  */
 public int getPrecision(int i) throws SQLException { return size(column(i)); }
 public int getScale(int i) { return 0; }

 @Override
 public String getTableName(int i) throws SQLException {
  column(i);
  // With no table, the table, schema and catalog names are all empty strings.
  return table == null ? "" : table.getName();
 }

 public String getSchemaName(int i) { return table == null ? "" : ConnectionWrapper.SCHEMA; }
 public String getCatalogName(int i) { return table == null ? "" : ConnectionWrapper.CATALOG; }
 /**
  * Key columns are reported as not nullable, all others as nullable.
  */
 public int isNullable(int i) throws SQLException { return column(i).isKey() ? columnNoNulls : columnNullable; }
 public boolean isAutoIncrement(int i) { return false; }
 /**
  * Only columns of code 12 are case-sensitive.
  */
 public boolean isCaseSensitive(int i) throws SQLException { return getColumnType(i) == 12; }
 public boolean isSearchable(int i) { return true; }
 public boolean isCurrency(int i) { return false; }

 @Override
 public boolean isSigned(int i) throws SQLException {
  int t = getColumnType(i);
  return t == 4 || t == -5 || t == 8 || t == 7 || t == 3;
 }

 public boolean isReadOnly(int i) throws SQLException { return column(i).isReadOnly(); }
 public boolean isWritable(int i) throws SQLException { return !isReadOnly(i); }
 public boolean isDefinitelyWritable(int i) { return false; }
}
