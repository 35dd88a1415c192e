/*
 * An abstract SqlException subtype with no members of its own.
 */
package FenvoZa;

public abstract class QueryException extends SqlException {
}
