package FenvoZa;

import java.sql.SQLException;

/** The SQL error factory under another name, with short names. */
public class qib extends ErrorFactory {
    public static SQLException a(String category, String message, Object[] args) {
        return create(category, message, args);
    }

    public static String a(String message, Object[] args) {
        return message(message, args);
    }
}
