/*
 * Declares callbacks through which a producer reports named items (table, schema, catalog, index
 * and column names, fields, constraints, indexed parameters, option lists, sort order and
 * name/value pairs) to an implementation that records them; no call order is fixed here.
 */
package FenvoZa;

public abstract interface ParseEventSink
{
  public abstract void setTableName(String tableName);
  
  public abstract void setSchemaName(String schemaName);
  
  public abstract void addField(String name, String type, String detail, boolean flag);
  
  public abstract void setCatalogName(String catalogName);
  
  public abstract void setParameter(int index, String value);
  
  public abstract void setOptions(String name, String[] values);
  
  public abstract void setIndexName(String indexName);
  
  public abstract void setColumnName(String columnName);
  
  public abstract void setSortOrder(String sortOrder);
  
  public abstract void setProperty(String name, String value);
  
  public abstract void addConstraint(String name, String type, String detail, boolean flag);
  
  public abstract void setValue(String name, String value);
}
