package FenvoZa;

/**
 * How the columns of a batch's temp table map to API fields: the statement's column names (columnNames), the temp-table
 * column of each (columnIndexes, also sourceIndexes), their definitions and API names (fields, fieldNames: the CSV
 * header), one FieldBinding each, and the names of the key (filter) columns.
 */
public class ColumnMapping {
    public String[] columnNames;
    public int[] columnIndexes;
    public int[] sourceIndexes;
    public FieldDef[] fields;
    public String[] fieldNames;
    public String[] keys = new String[0];
    protected FieldBinding[] bindings;

    protected void map(String[] names, int[] indexes, FieldList columns) {
        columnNames = names;
        columnIndexes = sourceIndexes = indexes;
        fields = new FieldDef[names.length];
        fieldNames = new String[names.length];
        bindings = new FieldBinding[names.length];
        for (int i = 0; i < names.length; i++) {
            FieldDef f = columns.find(names[i]);
            FieldBinding b = bindings[i] = new FieldBinding();
            b.info = fields[i] = f;
            b.columnIndex = indexes[i];
            b.dataType = f == null ? 12 : f.getDataType();
            b.name = b.apiName = fieldNames[i] = f == null ? names[i]
                    : FieldMetadata.getInternalNameOrDefault(f, f.getName());
            b.jsonType = ConfigReader.toJsonType(b.dataType, JsonValueType.STRING);
        }
    }

    /** The key columns: those at these positions (their names in lower case, as findIdField compares them). */
    public void setKeyMapping(int[] positions) {
        keys = new String[positions.length];
        for (int i = 0; i < positions.length; i++) {
            keys[i] = columnNames[positions[i]].toLowerCase();
        }
    }

    public int size() {
        return bindings.length;
    }

    public int getFieldCount() {
        return bindings.length;
    }

    public FieldBinding getField(int i) {
        return bindings[i];
    }
}
