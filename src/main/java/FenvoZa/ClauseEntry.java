package FenvoZa;

/** A condition the API does not take: the engine applies it to the rows. */
public class ClauseEntry {
    private final SqlExpression expression;
    private final ClauseType type;

    public ClauseEntry(SqlExpression expression, ClauseType type) {
        this.expression = expression;
        this.type = type;
    }

    public SqlExpression getExpression() {
        return expression;
    }

    public ClauseType getType() {
        return type;
    }
}
