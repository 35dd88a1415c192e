package FenvoZa;

/** The statement whose node a NodeFilter hook is given. */
final class VisitContext {
    private final SqlStatement statement;

    VisitContext(SqlStatement statement) {
        this.statement = statement;
    }

    SqlStatement statement() {
        return statement;
    }
}
