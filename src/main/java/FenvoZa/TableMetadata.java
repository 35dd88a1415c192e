package FenvoZa;

/** The columns of a table with its name (ListColumns, with their attributes), read by index or by name. */
public class TableMetadata extends ColumnCollection {
    public TableMetadata(String tableName) {
        super(tableName);
    }

    public TableMetadata(ColumnCollection columns) {
        super(columns.getTableName());
        for (int i = 0; i < columns.columnCount(); i++) addColumn(columns.getColumn(i));
    }

    private QueryTableInfo tableInfo;

    /** The query the metadata is for (ActivityQueryResolver). */
    public QueryTableInfo getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(QueryTableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    public int size() {
        return columnCount();
    }

    public FieldDef get(int i) {
        return getColumn(i);
    }

    public int getColumnCount() {
        return columnCount();
    }

    /** A column by name (BulkImportTask's lookup field). */
    public FieldDef getField(String name) throws DriverException {
        return findColumn(name);
    }

    /** The columns as a FieldDefList (for the defaults of ColumnSet.fillDefaults). */
    public FieldDefList getFields() {
        FieldDefList list = new FieldDefList();
        for (int i = 0; i < columnCount(); i++) list.add(getColumn(i));
        return list;
    }
}
