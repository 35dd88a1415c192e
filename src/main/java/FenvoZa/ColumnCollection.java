package FenvoZa;

import java.util.ArrayList;

/** The columns of a table, found by name in any case; asking for one the table lacks is an error naming it. */
public class ColumnCollection {
    private final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private String tableName;

    public ColumnCollection() {
    }

    public ColumnCollection(String tableName) {
        this.tableName = tableName;
    }

    public ColumnInfo findColumn(String name) throws DriverException {
        for (ColumnInfo c : columns) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        throw new DriverException("42S22", tableName == null
                ? Messages.format("Column [{0}] does not exist.", name)
                : Messages.format("Column [{0}] does not exist in table [{1}].", name, tableName));
    }

    public String getTableName() {
        return tableName;
    }

    public int columnCount() {
        return columns.size();
    }

    public ColumnInfo getColumn(int i) {
        return columns.get(i);
    }

    public void addColumn(ColumnInfo column) {
        columns.add(column);
    }
}
