package FenvoZa;

import java.sql.SQLException;
import java.sql.SQLTransientException;

/**
 * An error on its way to the JDBC caller: the SQLState, message and cause of a service or SQL error.
 */
public class DriverError extends SqlExceptionAdapter {
    /** The SQLException the JDBC caller sees; a transient error (SqlExceptions) gives an SQLTransientException. */
    public static final SqlExceptionFactory FACTORY = e -> e.isTransient
            ? new SQLTransientException(e.getMessage(), e.getSqlState(), e.errorCode, e.getCause())
            : e.toSqlException();

    private final String message;
    private final boolean isTransient;

    public DriverError(String sqlState, String message, Throwable cause) {
        this.sqlState = sqlState;
        this.message = message;
        this.isTransient = cause instanceof HttpException && SqlExceptions.isTransient((HttpException) cause);
        initCause(cause);
    }

    /**
     * The first SQLState along the causes (an HttpException code may be one), else HY000;
     * a numeric code is the vendor code.
     */
    public static DriverError of(Throwable e) {
        if (e instanceof DriverError) {
            return (DriverError) e;
        }
        String state = null;
        for (Throwable t = e; t != null && state == null; t = t.getCause()) {
            String s = t instanceof SqlException ? ((SqlException) t).getSqlState()
                    : t instanceof SQLException ? ((SQLException) t).getSQLState()
                    : t instanceof HttpException ? ((HttpException) t).getCode() : null;
            state = s != null && s.matches("[0-9A-Z]{5}") ? s : null;
        }
        DriverError d = new DriverError(state == null ? "HY000" : state, e.getMessage(), e);
        d.errorCode = e instanceof HttpException && state == null
                ? Settings.parseInt(((HttpException) e).getCode(), 0) : 0;
        return d;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
