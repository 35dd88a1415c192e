package FenvoZa;

/** A row of a result: a column value (0-based) read as a java.sql.Types type. */
public interface ResultRow {
    Object getValue(int column, int sqlType) throws Exception;
}
