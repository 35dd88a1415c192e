package FenvoZa;

/**
 * Adds no members to HttpException; it exists only as a separate type.
 */
class ProcedureException extends HttpException {
}
