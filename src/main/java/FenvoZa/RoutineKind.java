/*
 * Enumerates three routine kinds: table, function and procedure.
 */
package FenvoZa;

enum RoutineKind {
    TABLE,
    FUNCTION,
    PROCEDURE;
}
