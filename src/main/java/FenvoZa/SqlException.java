/*
 * An abstract HttpException that carries a SQL state and a numeric error code. Subclasses convert
 * it to java.sql.SQLException.
 */
package FenvoZa;

import java.sql.SQLException;

public abstract class SqlException extends HttpException {
    protected String sqlState;
    protected int errorCode;

    public String getSqlState() {
        return this.sqlState;
    }

    public abstract SQLException toSqlException();

    @Override
    public String toString() {
        if (!PlatformUtils.isEmpty(this.sqlState)) {
            return "SQLState " + this.sqlState + ": " + this.getMessage();
        }

        // Reached when sqlState is null or empty. errorCode is 0 unless a subclass sets it.
        return "Class " + this.errorCode + " error: " + this.getMessage();
    }
}
