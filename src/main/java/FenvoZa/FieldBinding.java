package FenvoZa;

/** One API field of a batch: its temp-table column, SQL type, API name and JSON type, and the column definition. */
public class FieldBinding {
    public int columnIndex;
    public int dataType;
    public String name;
    public String apiName;
    public int jsonType;
    public FieldDef info;
}
