package FenvoZa;

/** The name of a table, as the temp-table store keys it. */
public interface TableName {
    String getName();

    static TableName parse(String name) {
        return new TableReference(name.replaceAll("^\\[|\\]$", ""), null);
    }

    /** The name alone, without catalog and schema. */
    default TableName normalize() {
        return parse(getName());
    }
}
