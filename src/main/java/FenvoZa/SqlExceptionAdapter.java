package FenvoZa;

import java.sql.SQLException;

/**
 * Converts this exception into a plain {@link java.sql.SQLException SQLException}.
 */
public class SqlExceptionAdapter extends QueryException
{
    @Override
    public SQLException toSqlException()
    {
        return new SQLException(getMessage(), getSqlState(), errorCode, getCause());
    }
}
