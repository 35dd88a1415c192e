/*
 * Makes SQLExceptions for unconvertible values, with SQLSTATE 22018 (invalid character value for
 * cast).
 */
package FenvoZa;

import java.sql.SQLException;

public class ConversionErrors extends ErrorFactory {
    public static SQLException invalidValue(String message, Object value) {
        return new SQLException(message(message, value), "22018");
    }
}
