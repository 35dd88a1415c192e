/*
 * Identifies a condition operand by one key text, the lowercased table.column or "=" plus the
 * constant. Ordering, equality, hashing and printing all use that key, so references that differ
 * only in case are equal.
 */
package FenvoZa;

/** A column of a FROM table (qualified by the table's alias or name), or a constant, in a condition. */
public class FieldRef implements Comparable<FieldRef> {
    private final String table;
    private final ColumnExpression column;
    private final SqlNode constant;

    public FieldRef(String table, ColumnExpression column) {
        this.table = table;
        this.column = column;
        this.constant = null;
    }

    public FieldRef(SqlNode constant) {
        this.table = null;
        this.column = null;
        this.constant = constant;
    }

    public String getTableName() {
        return table;
    }

    public ColumnExpression getColumn() {
        return column;
    }

    public boolean isConstant() {
        return constant != null;
    }

    private String key() {
        // A constant takes precedence over the column. Table Orders and column Id give
        // "orders.id", and a null table gives "null.id".
        return constant != null ? "=" + constant : (table + "." + column.getName()).toLowerCase();
    }

    @Override
    public int compareTo(FieldRef o) {
        return key().compareTo(o.key());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldRef && key().equals(((FieldRef) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public String toString() {
        return key();
    }
}
