/*
 * Defines a fifteen-column cache table describing index columns, with prepared select, delete and
 * insert statements, and turns rows read back into IndexInfo objects. Inserts bind thirteen
 * parameters plus the table's version and edition. Reads check the cached creation time once
 * before converting rows.
 */
package FenvoZa;

import java.sql.Types;

class IndexInfoTable
  extends ColumnsMetaData
{
  public IndexInfoTable(TableReference cache)
  {
    // The count 15 matches the number of columns added below.
    init(cache, 15);
    columns.add(createColumn("Index", "INTEGER", null));
    columns.add(createColumn("Ordinal", "INTEGER", null));
    columns.add(createColumn("CatalogName", "VARCHAR", "512"));
    columns.add(createColumn("SchemaName", "VARCHAR", "512"));
    columns.add(createColumn("TableName", "VARCHAR", "512"));
    columns.add(createColumn("ColumnName", "VARCHAR", "512"));
    columns.add(createColumn("IndexName", "VARCHAR", "512"));
    columns.add(createColumn("SortOrder", "VARCHAR", "20"));
    columns.add(createColumn("IsUnique", "BIT", null));
    columns.add(createColumn("IsPrimary", "BIT", null));
    columns.add(createColumn("Type", "INTEGER", null));
    columns.add(createColumn("ExtraInfo", "TEXT", "10000"));
    columns.add(createColumn("CreateTime", "TIMESTAMP", null));
    columns.add(createColumn("Version", "VARCHAR", "50"));
    columns.add(createColumn("Edition", "VARCHAR", "50"));
    
    // The select list omits Index, so reader positions start at Ordinal.
    selectStatement = buildSelect(
      new String[] { "Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "IndexName", "SortOrder", "IsUnique", "IsPrimary", "Type", "ExtraInfo", "CreateTime", "Version", "Edition" }, null, null, new String[] { "Index" });
    
    deleteStatement = buildDelete((String[])null, (Object[])null);
    
    // Parameters @p0 to @p12 fill Index through CreateTime in order; Version and Edition are bound
    // to the version and edition values already set on this table.
    insertStatement = buildInsert(
      new String[] { "Index", "Ordinal", "CatalogName", "SchemaName", "TableName", "ColumnName", "IndexName", "SortOrder", "IsUnique", "IsPrimary", "Type", "ExtraInfo", "CreateTime", "Version", "Edition" }, new Object[] { new SqlParameter("@p0"), new SqlParameter("@p1"), new SqlParameter("@p2"), new SqlParameter("@p3"), new SqlParameter("@p4"), new SqlParameter("@p5"), new SqlParameter("@p6"), new SqlParameter("@p7"), new SqlParameter("@p8"), new SqlParameter("@p9"), new SqlParameter("@p10"), new SqlParameter("@p11"), new SqlParameter("@p12"), version, edition });
  }
  
  public IndexInfo[] readIndexRows(ResultReader rs)
    throws Exception
  {
    ItemList indexes = new ItemList();
    
    // One parser is reused for the ExtraInfo text of every row.
    ExtraInfoParser jsonParser = new ExtraInfoParser();
    
    boolean first = true;
    while (rs.next())
    {
      // Only the first row's CreateTime, at position 11, is passed to checkCreateTime; an empty
      // reader skips the check and yields an empty array.
      if (first)
      {
        first = false;
        checkCreateTime(rs.getValue(11, Types.TIMESTAMP));
      }
      // Position 0 holds Ordinal, so the Index column itself is never read back.
      int index = ((Integer)rs.getValue(0, Types.INTEGER)).intValue();
      String catalogName = (String)rs.getValue(1, Types.VARCHAR);
      String schemaName = (String)rs.getValue(2, Types.VARCHAR);
      String tableName = (String)rs.getValue(3, Types.VARCHAR);
      String columnName = (String)rs.getValue(4, Types.VARCHAR);
      String indexName = (String)rs.getValue(5, Types.VARCHAR);
      String sortOrder = (String)rs.getValue(6, Types.VARCHAR);
      // These unboxings require non-null IsUnique, IsPrimary and Type values.
      boolean isUnique = ((Boolean)rs.getValue(7, Types.BOOLEAN)).booleanValue();
      boolean isPrimary = ((Boolean)rs.getValue(8, Types.BOOLEAN)).booleanValue();
      int indexType = ((Integer)rs.getValue(9, Types.INTEGER)).intValue();
      String extraInfo = (String)rs.getValue(10, Types.VARCHAR);
      
      // IndexInfo takes indexName before columnName, the reverse of the reader order.
      indexes.add(new IndexInfo(catalogName, schemaName, tableName, indexName, columnName, isUnique, isPrimary, indexType, sortOrder, index, jsonParser.parse(extraInfo)));
    }
    return (IndexInfo[])indexes.toArray(new IndexInfo[0]);
  }
}
