package FenvoZa;

/** A column of a statement: a select item, or a column set by INSERT/UPDATE with the value it gets. */
public interface ColumnItem {
    String getColumnName();

    /** The value assigned to the column (INSERT, UPDATE), or null. */
    SqlExpression getValueExpression();
}
