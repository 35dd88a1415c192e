package FenvoZa;

/** SQL values for statements built in code. */
public class SqlValues {
    /** The SQL NULL value. */
    public static Object nullValue() {
        return null;
    }
}
