package FenvoZa;

/**
 * A statement parameter: its name (null for '?'), java.sql.Types code and mode (ParameterMetaData.parameterModeIn...).
 */
public class ParameterInfo {
 final String name;
 int type;
 final int mode;

 public ParameterInfo(String name, int type, int mode) {
  this.name = name;
  this.type = type;
  this.mode = mode;
 }
}
