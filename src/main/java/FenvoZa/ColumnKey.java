package FenvoZa;

/** A column of a table as a map key (equal when table and column name match, ignoring case). */
public class ColumnKey extends FieldRef {
    public ColumnKey(String table, ColumnExpression column) {
        super(table, column);
    }
}
