package FenvoZa;

/** A column of a CREATE TABLE built in code: alias is the column name, tableName its SQL type, schema its size. */
public class RecordSpec {
    public String alias;
    public String tableName;
    public String schema;
}
