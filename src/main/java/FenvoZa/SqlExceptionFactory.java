/*
 * Turns a driver error into a java.sql SQLException for callers.
 */
package FenvoZa;

import java.sql.SQLException;

public interface SqlExceptionFactory {
    SQLException translate(DriverError error);
}
