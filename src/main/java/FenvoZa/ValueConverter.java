package FenvoZa;

import java.sql.SQLException;

/** Converts a value to a JDBC type (java.sql.Types code) and scale (-1: as it is). */
public interface ValueConverter {
    Object convert(Object v, int type, int scale, Object format) throws SQLException;
}
