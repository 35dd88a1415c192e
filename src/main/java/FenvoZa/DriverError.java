package FenvoZa;

import java.sql.SQLTransientException;

/**
 * An error on its way to the JDBC caller: the SQLState, message and cause of a service or SQL error.
 */
public class DriverError extends SqlExceptionAdapter {
    /** The SQLException the JDBC caller sees; a transient error (SqlExceptions) gives an SQLTransientException. */
    public static final SqlExceptionFactory FACTORY = e -> e.isTransient
            ? new SQLTransientException(e.getMessage(), e.getSqlState(), e.getCause()) : e.toSqlException();

    private final String message;
    private final boolean isTransient;

    public DriverError(String sqlState, String message, Throwable cause) {
        this.sqlState = sqlState;
        this.message = message;
        this.isTransient = cause instanceof HttpException && SqlExceptions.isTransient((HttpException) cause);
        initCause(cause);
    }

    /** The error of any exception: an SQL error keeps its SQLState, others get HY000 (general error). */
    public static DriverError of(Throwable e) {
        if (e instanceof DriverError) {
            return (DriverError) e;
        }
        String state = e instanceof SqlException ? ((SqlException) e).getSqlState() : null;
        return new DriverError(state == null ? "HY000" : state, e.getMessage(), e);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
