/*
 * Turns exceptions and error records into java.sql.SQLException.
 */
package FenvoZa;

import java.sql.SQLException;

public class ExceptionUtil extends ErrorFactory {
    /** The exception as an SQL error. */
    public static SQLException wrap(Exception e, ErrorCategory category) {
        return e instanceof SQLException ? (SQLException) e : new SQLException(StringUtil.getMessage(e), e);
    }

    public static SQLException fromError(ErrorInfo info) {
        // The SQL state is left null; the error's numeric code becomes the vendor code.
        return new SQLException(info.getMessage(), null, info.getCode());
    }
}
