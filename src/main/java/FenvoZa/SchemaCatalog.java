package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tables, columns, indexes and procedures that the system tables list (over MetadataRows and MetadataCache), and
 * the layout of each system table.
 */
public class SchemaCatalog implements MetadataSource {
    /**
     * Case-insensitive keys, so "tables" and "TABLES" find the same layout.
     */
    static final Map<String, String> LAYOUTS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    static {
        // Entries alternate between a table name and its comma-separated columns; the count must
        // stay even or the loop below reads past the end. A '#' before a column name is left for
        // MetadataRows.result to read.
        String[] l = { "SCHEMATA", "CATALOG_NAME,SCHEMA_NAME,DEFAULT_CHARACTER_SET_NAME,DEFAULT_COLLATION_NAME",
                "TABLES", "TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME,TABLE_TYPE,TABLE_COMMENT",
                "VIEWS", "TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME,VIEW_DEFINITION,IS_UPDATABLE",
                "COLUMNS", "TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME,COLUMN_NAME,#ORDINAL_POSITION,IS_NULLABLE,DATA_TYPE,"
                        + "#CHARACTER_MAXIMUM_LENGTH,COLUMN_KEY,COLUMN_COMMENT",
                "TRIGGERS", "TRIGGER_CATALOG,TRIGGER_SCHEMA,TRIGGER_NAME,EVENT_MANIPULATION,EVENT_OBJECT_TABLE",
                "STATISTICS", "TABLE_CATALOG,TABLE_SCHEMA,TABLE_NAME,#NON_UNIQUE,INDEX_SCHEMA,INDEX_NAME,#SEQ_IN_INDEX,"
                        + "COLUMN_NAME",
                "ROUTINES", "SPECIFIC_NAME,ROUTINE_CATALOG,ROUTINE_SCHEMA,ROUTINE_NAME,ROUTINE_TYPE",
                "PARAMETERS", "SPECIFIC_CATALOG,SPECIFIC_SCHEMA,SPECIFIC_NAME,#ORDINAL_POSITION,PARAMETER_MODE,"
                        + "PARAMETER_NAME,DATA_TYPE",
                "REFERENTIAL_CONSTRAINTS", "CONSTRAINT_CATALOG,CONSTRAINT_SCHEMA,CONSTRAINT_NAME,"
                        + "UNIQUE_CONSTRAINT_NAME,TABLE_NAME,REFERENCED_TABLE_NAME",
                "KEY_COLUMN_USAGE", "CONSTRAINT_CATALOG,CONSTRAINT_SCHEMA,CONSTRAINT_NAME,TABLE_CATALOG,TABLE_SCHEMA,"
                        + "TABLE_NAME,COLUMN_NAME,#ORDINAL_POSITION,REFERENCED_TABLE_SCHEMA,REFERENCED_TABLE_NAME,"
                        + "REFERENCED_COLUMN_NAME",
                "TABLE_CONSTRAINTS", "CONSTRAINT_CATALOG,CONSTRAINT_SCHEMA,CONSTRAINT_NAME,TABLE_SCHEMA,TABLE_NAME,"
                        + "CONSTRAINT_TYPE",
                "User", "Host,User", "db", "Host,Db,User", "tables_priv", "Host,Db,User,Table_name,Table_priv",
                "columns_priv", "Host,Db,User,Table_name,Column_name,Column_priv",
                "procs_priv", "Host,Db,User,Routine_name,Routine_type,Proc_priv",
                "proc", "db,name,type,specific_name,param_list",
                "CHARACTER_SETS", "CHARACTER_SET_NAME,DEFAULT_COLLATE_NAME,DESCRIPTION,#MAXLEN",
                "COLLATIONS", "COLLATION_NAME,CHARACTER_SET_NAME,#ID,IS_DEFAULT" };
        // Steps by two: l[i] is the name and l[i + 1] its layout.
        for (int i = 0; i < l.length; i += 2) {
            LAYOUTS.put(l[i], l[i + 1]);
        }
    }

    private final MarketoContext connection;

    public SchemaCatalog(MarketoContext connection) {
        this.connection = connection;
    }

    /** The columns of a system table (none for a name that is not one). */
    public static FieldDef[] layout(String table) {
        String l = LAYOUTS.get(table);
        // A name with no layout gives an empty array, never null; the empty row list is only there
        // to derive the columns.
        return l == null ? new FieldDef[0] : MetadataRows.result(l, new ArrayList<Object[]>()).getColumns();
    }

    @Override
    public RequestEnvironment getEnvironment() {
        return connection;
    }

    @Override
    public DriverQuery getQuery() {
        return null;
    }

    /** The tables and views; a name (null: all) narrows them. */
    public ObjectDescriptor[] getTables(String name) throws Exception {
        return MetadataRows.tableList(connection, null, null, name, null).getTables();
    }

    public ColumnDef[] getColumns(String table) throws Exception {
        return MetadataRows.columnList(connection, table, null);
    }

    public IndexInfo[] getIndexes(String table) throws Exception {
        return MetadataCache.indexes(connection, table);
    }

    /** The procedures, each name with its parameters; a name (null: all) narrows them. */
    public List<String[]> getProcedures(String name) {
        List<String[]> out = new ArrayList<String[]>();
        // Each item's text is split at ':' and ','; for example "GetLeads:Id,Name" gives
        // ["GetLeads", "Id", "Name"].
        for (Object p : MetadataRows.procedureList(null, null, name).items) {
            out.add(p.toString().split("[:,]"));
        }
        return out;
    }

    /** The columns of a table (BulkImportTask's lookup field). */
    public static TableMetadata getObjectSchema(SchemaProvider connection, String table) throws HttpException {
        // The connection must be a MarketoContext; any other SchemaProvider fails the cast.
        return new TableMetadata(SelectOperation.loadColumns((MarketoContext) connection, table));
    }

    /** The definition of a table, listing the tables first if load is set (BulkImportTask). */
    public static ObjectDescriptor getObjectDescriptor(ConnectorContext connection, String table, boolean load)
            throws HttpException {
        return ConfigReader.getTable(connection, table, load);
    }

    public String getCatalog() {
        return MetadataCache.CATALOG;
    }

    public String getSchema() {
        return MetadataCache.SCHEMA;
    }
}
