/*
 * Defines the layout of a stored column-metadata table and the queries that read, delete and
 * insert its rows. The constructor registers the column records and prebuilds three template
 * statements. getSelectQuery and getDeleteQuery build fresh statements from a template's table and
 * add equality filters on catalog, schema and table name, while getInsertQuery wraps the insert
 * template directly. readColumnRows turns the rows of a select result into ColumnDef objects,
 * reading each value by its position in the select list, so that list and the reader's indexes
 * must stay in step.
 */
package FenvoZa;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ColumnsMetaData extends MetadataQueryBase
{
    /**
     * Template for reads; its 23-column list fixes the positions readColumnRows uses, with Ordinal
     * at 0 and CreateTime at 20.
     */
    protected SelectStatement selectStatement;
    /**
     * Built as an update statement; getDeleteQuery reuses only its table and where condition.
     */
    protected UpdateStatement deleteStatement;
    /**
     * Insert template with one value per listed column, reused as it is by every getInsertQuery
     * call.
     */
    protected InsertStatement insertStatement;

    /**
     * Leaves all three templates null, so a subclass using this constructor must set them before
     * any query method runs.
     */
    protected ColumnsMetaData()
    {
    }

    public ColumnsMetaData(MetadataConnection connection)
    {
        // The 26 passed here equals the number of column records added below.
        initialize(connection, 26);

        columnList.add(newRecord("Index", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("Ordinal", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("CatalogName", "VARCHAR", "512")); //NON-NLS-1
        columnList.add(newRecord("SchemaName", "VARCHAR", "512")); //NON-NLS-1
        columnList.add(newRecord("TableName", "VARCHAR", "512")); //NON-NLS-1
        columnList.add(newRecord("ColumnName", "VARCHAR", "512")); //NON-NLS-1
        columnList.add(newRecord("ColumnSize", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("Precision", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("Scale", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("DataType", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("BinaryDataType", "INTEGER", "10")); //NON-NLS-1
        columnList.add(newRecord("IsDbGenerated", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("IsOwnedByDB", "BIT", "512")); //NON-NLS-1
        columnList.add(newRecord("IsHidden", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("IsNullable", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("IsReadonly", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("IsKey", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("IsAutoIncrement", "BIT", "5")); //NON-NLS-1
        columnList.add(newRecord("DataTypeName", "VARCHAR", "512")); //NON-NLS-1
        columnList.add(newRecord("Description", "TEXT", "5000")); //NON-NLS-1
        columnList.add(newRecord("Reference", "VARCHAR", "2000")); //NON-NLS-1
        columnList.add(newRecord("ExtraInfo", "TEXT", "10000")); //NON-NLS-1
        columnList.add(newRecord("TableType", "VARCHAR", "50")); //NON-NLS-1
        columnList.add(newRecord("CreateTime", "TIMESTAMP", null)); //NON-NLS-1
        columnList.add(newRecord("Version", "VARCHAR", "50")); //NON-NLS-1
        columnList.add(newRecord("Edition", "VARCHAR", "50")); //NON-NLS-1

        // Index, DataTypeName and TableType are declared above but are not in this list, so the
        // select returns 23 columns.
        selectStatement = buildSelect(
                new String[]
                        {
                                "Ordinal",
                                "CatalogName", "SchemaName", "TableName", "ColumnName", //NON-NLS-1 //NON-NLS-2 // NON-NLS-3 //NON-NLS-4
                                "ColumnSize", "Precision", "Scale",
                                "DataType", "BinaryDataType",
                                "IsDbGenerated", "IsOwnedByDB", "IsHidden", "IsNullable", "IsReadonly", //NON-NLS-1 //NON-NLS-2 //NON-NLS-3 //NON-NLS-4 //NON-NLS-5
                                "IsKey", "IsAutoIncrement",
                                "Description", "Reference", "ExtraInfo",
                                "CreateTime",
                                "Version", "Edition" //NON-NLS-1 //NON-NLS-2
                        },
                null, null, null);

        deleteStatement = buildUpdate(null, null);

        // Same 23 columns as the select, in the same order; @p0 to @p20 fill Ordinal through
        // CreateTime by position, and versionKey and editionKey, which this class does not
        // declare, fill Version and Edition.
        insertStatement = buildInsert(
                new String[]
                        {
                                "Ordinal",
                                "CatalogName", "SchemaName", "TableName", "ColumnName", //NON-NLS-1 //NON-NLS-2 // NON-NLS-3 //NON-NLS-4
                                "ColumnSize", "Precision", "Scale",
                                "DataType", "BinaryDataType",
                                "IsDbGenerated", "IsOwnedByDB", "IsHidden", "IsNullable", "IsReadonly", //NON-NLS-1 //NON-NLS-2 //NON-NLS-3 //NON-NLS-4 //NON-NLS-5
                                "IsKey", "IsAutoIncrement",
                                "Description", "Reference", "ExtraInfo",
                                "CreateTime",
                                "Version", "Edition" //NON-NLS-1 //NON-NLS-2
                        },
                new Object[]
                        {
                                new SqlParameter("@p0"), //NON-NLS-1
                                new SqlParameter("@p1"), //NON-NLS-1
                                new SqlParameter("@p2"), //NON-NLS-1
                                new SqlParameter("@p3"), //NON-NLS-1
                                new SqlParameter("@p4"), //NON-NLS-1
                                new SqlParameter("@p5"), //NON-NLS-1
                                new SqlParameter("@p6"), //NON-NLS-1
                                new SqlParameter("@p7"), //NON-NLS-1
                                new SqlParameter("@p8"), //NON-NLS-1
                                new SqlParameter("@p9"), //NON-NLS-1
                                new SqlParameter("@p10"), //NON-NLS-1
                                new SqlParameter("@p11"), //NON-NLS-1
                                new SqlParameter("@p12"), //NON-NLS-1
                                new SqlParameter("@p13"), //NON-NLS-1
                                new SqlParameter("@p14"), //NON-NLS-1
                                new SqlParameter("@p15"), //NON-NLS-1
                                new SqlParameter("@p16"), //NON-NLS-1
                                new SqlParameter("@p17"), //NON-NLS-1
                                new SqlParameter("@p18"), //NON-NLS-1
                                new SqlParameter("@p19"), //NON-NLS-1
                                new SqlParameter("@p20"), //NON-NLS-1
                                versionKey,
                                editionKey,
                        });
    }

    /**
     * Builds the column metadata query for the given filters.
     *
     * @param catalogFilter Specifies the catalog name filter.
     * @param schemaFilter  Specifies the schema name filter.
     * @param tableFilter   Specifies the table name filter.
     * @return The query together with its bound parameters.
     */
    public MetadataQuery getSelectQuery(String catalogFilter,
                         String schemaFilter,
                         String tableFilter)
    {
        // A new statement per call keeps the WHERE clause added below off the shared template.
        SelectStatement select = new SelectStatement(null);
        select.setTable(selectStatement.getTable());
        select.setColumns(selectStatement.getColumns());

        ParameterList params = new ParameterList();

        // Each non-null filter adds one equality test and one named parameter; a null filter
        // places no restriction on that column, so with all three null every row is selected.
        ArrayList conditions = new ArrayList();

        if (catalogFilter != null)
        {
            // The @CatalogName placeholder is matched by the parameter named CatalogName added on
            // the next line.
            conditions.add(new Comparison(new ColumnRef("CatalogName"), ComparisonOperator.EQUAL,
                    new SqlParameter("@CatalogName"))); //NON-NLS-1 //NON-NLS-2
            params.add(new QueryParameter("CatalogName", catalogFilter)); //NON-NLS-1 //NON-NLS-2
        }

        //Handle the schemaFilter input
        if (schemaFilter != null)
        {
            conditions.add(new Comparison(new ColumnRef("SchemaName"), ComparisonOperator.EQUAL,
                    new SqlParameter("@SchemaName"))); //NON-NLS-1 //NON-NLS-2
            params.add(new QueryParameter("SchemaName", schemaFilter)); //NON-NLS-1 //NON-NLS-2
        }

        //Handle the tableFilter input
        if (tableFilter != null)
        {
            conditions.add(new Comparison(new ColumnRef("TableName"), ComparisonOperator.EQUAL,
                    new SqlParameter("@TableName"))); //NON-NLS-1 //NON-NLS-2
            params.add(new QueryParameter("TableName", tableFilter)); //NON-NLS-1 //NON-NLS-2
        }

        //Attach any qualifications to the query
        if (conditions.size() > 0)
            select.setWhere(Conditions.combine(conditions, LogicalOperator.And));

        // Reuses the template's ordering so filtered and unfiltered reads return rows in the same
        // order.
        select.setOrdering(selectStatement.getOrdering());

        QueryCommand query = new QueryCommand(select);

        // For example, with only tableFilter set the query reads WHERE TableName = @TableName,
        // with one parameter bound to that filter value.
        return new MetadataQuery(query, bindParameters(select, params));
    }

    public MetadataQuery getDeleteQuery(String catalogName, String schema, String table)
    {
        // As in getSelectQuery, a new statement is built over the template's table instead of
        // altering the template.
        UpdateStatement delete = new UpdateStatement(null);
        delete.setTable(deleteStatement.getTable());

        List conditions = new ArrayList();
        // The template's own where condition is always the first operand of the AND, even when no
        // names are given.
        conditions.add(deleteStatement.getWhere());

        // Filter values are embedded as string literals rather than bound parameters, which is why
        // an empty ParameterList is returned.
        if (catalogName != null)
            conditions.add(new Comparison(new ColumnRef("CatalogName"), ComparisonOperator.EQUAL,
                    new SqlParameter(LiteralType.STRING, catalogName)));

        if (schema != null)
            conditions.add(new Comparison(new ColumnRef("SchemaName"), ComparisonOperator.EQUAL,
                    new SqlParameter(LiteralType.STRING, schema)));

        if (table != null)
            conditions.add(new Comparison(new ColumnRef("TableName"), ComparisonOperator.EQUAL,
                    new SqlParameter(LiteralType.STRING, table)));

        delete.setWhere(Conditions.combine(conditions, LogicalOperator.And));

        return new MetadataQuery(new QueryCommand(delete), new ParameterList());
    }

    public QueryCommand getInsertQuery()
    {
        // Each call wraps the same shared insert statement; values for @p0 to @p20 are not set
        // here.
        return new QueryCommand(insertStatement);
    }

    public FieldDef[] readColumnRows(RowReader reader) throws Exception
    {
        List columns = new ArrayList();

        ExtraInfoSerializer serializer = new ExtraInfoSerializer();

        // Limits the CreateTime check to the first row; an empty reader skips the check and yields
        // an empty array.
        boolean first = true;

        while (reader.next())
        {
            if (first)
            {
                // Position 20 is CreateTime in the select list.
                checkCreateTime(reader.getValue(20, Types.TIMESTAMP));
                first = false;
            }

            // Positions 0 to 19 follow the select list order; these columns must hold values,
            // since unboxing a null Integer or Boolean throws NullPointerException.
            int ordinal = (Integer) reader.getValue(0, Types.INTEGER);
            String catalogName = (String) reader.getValue(1, Types.VARCHAR);
            String schemaName = (String) reader.getValue(2, Types.VARCHAR);
            String tableName = (String) reader.getValue(3, Types.VARCHAR);
            String columnName = (String) reader.getValue(4, Types.VARCHAR);

            int columnSize = (Integer) reader.getValue(5, Types.INTEGER);
            int precision = (Integer) reader.getValue(6, Types.INTEGER);
            int scale = (Integer) reader.getValue(7, Types.INTEGER);
            int dataType = (Integer) reader.getValue(8, Types.INTEGER);
            int binaryDataType = (Integer) reader.getValue(9, Types.INTEGER);

            boolean isDbGenerated = (Boolean) reader.getValue(10, Types.BOOLEAN);
            boolean isOwnedByDB = (Boolean) reader.getValue(11, Types.BOOLEAN);
            boolean isHidden = (Boolean) reader.getValue(12, Types.BOOLEAN);
            boolean isNullable = (Boolean) reader.getValue(13, Types.BOOLEAN);
            boolean isReadOnly = (Boolean) reader.getValue(14, Types.BOOLEAN);

            boolean isKey = (Boolean) reader.getValue(15, Types.BOOLEAN);
            boolean isAutoIncrement = (Boolean) reader.getValue(16, Types.BOOLEAN);

            String description = (String) reader.getValue(17, Types.VARCHAR);
            String reference = (String) reader.getValue(18, Types.VARCHAR);

            // serialized extra info
            String extraInfo = (String) reader.getValue(19, Types.VARCHAR);

            // The constructor takes dataType and binaryDataType before columnSize, precision and
            // scale, unlike their order in the row; ExtraInfo is deserialized by one serializer
            // shared across all rows.
            columns.add(new ColumnDef(ordinal, catalogName, schemaName, tableName, columnName, dataType, binaryDataType,
                    columnSize, precision, scale, isDbGenerated, isOwnedByDB,
                    isHidden, isNullable, isReadOnly, isKey, isAutoIncrement, description,
                    reference, serializer.deserialize(extraInfo)));
        }

        // The array is typed as FieldDef even though each element is built as a ColumnDef.
        return (FieldDef[]) columns.toArray(new FieldDef[columns.size()]);
    }
}
