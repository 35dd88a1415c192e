package FenvoZa;

import java.sql.SQLException;

/**
 * Readiness probe; implementations report failure through SQLException.
 */
public interface ReadyCheck {
	boolean isReady() throws SQLException;
}
