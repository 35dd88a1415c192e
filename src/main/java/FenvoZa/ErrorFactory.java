package FenvoZa;

import java.sql.SQLException;

/** The SQL errors of the functions: messages whose {0}, {1}... are replaced by the arguments. */
public class ErrorFactory {
    public static SQLException create(Object category, String message, Object... args) {
        return new SQLException(message(message, args));
    }

    /** The error of a feature the engine does not support (SQLState 0A000). */
    public static SQLException unsupported(String message) {
        return new java.sql.SQLFeatureNotSupportedException(message, "0A000");
    }

    public static String message(String message, Object... args) {
        return StringUtil.format(message, args);
    }
}
