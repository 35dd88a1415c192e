package FenvoZa;

/** The statement whose node a NodeFilter hook is given. */
record VisitContext(SqlStatement statement) {
}
