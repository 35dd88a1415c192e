/*
 * Answers parameter metadata from a list of ParameterInfo, using 1-based indexes that parameter()
 * checks and maps to list positions.
 */
package FenvoZa;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/** The parameters of a statement: their java.sql.Types codes and modes. */
public class MarketoParameterMetaData extends JdbcObject implements ParameterMetaData {
 private final List<ParameterInfo> parameters;

 public MarketoParameterMetaData(List<ParameterInfo> parameters) { this.parameters = parameters; }

 private ParameterInfo parameter(int i) throws SQLException {
  // Index 0 or an index past the end throws; with three parameters, index 3 reads list entry 2.
  if (i < 1 || i > parameters.size()) {
   throw new SQLException("Invalid parameter index " + i + ".", "07009");
  }
  return parameters.get(i - 1);
 }

 public int getParameterCount() throws SQLException { return parameters.size(); }

 @Override
 public int isNullable(int i) throws SQLException {
  // Called only so that an invalid index throws; nullability is always reported as unknown.
  parameter(i);
  return parameterNullableUnknown;
 }

 @Override
 public boolean isSigned(int i) throws SQLException {
  int t = getParameterType(i);
  // Only these four type codes count as signed; any other type reports false.
  return t == 4 || t == -5 || t == 8 || t == 3;
 }

 public int getPrecision(int i) { return 0; }
 public int getScale(int i) { return 0; }
 public int getParameterType(int i) throws SQLException { return parameter(i).type; }
 public String getParameterTypeName(int i) throws SQLException {
  return MarketoResultSetMetaData.typeName(getParameterType(i));
 }
 public String getParameterClassName(int i) throws SQLException {
  return MarketoResultSetMetaData.className(getParameterType(i));
 }
 public int getParameterMode(int i) throws SQLException { return parameter(i).mode; }
}
