package FenvoZa;

import java.util.List;

/** A condition pushed down to a source: its SQL text (negated: to be taken with NOT), parameters and join keys. */
final class ConditionSql {
    private final boolean negated;
    private final String sql;
    private final List<Object> parameters;
    private final JoinSpec join;
    private final String alias;

    ConditionSql(boolean negated, String sql, List<Object> parameters, JoinSpec join, String alias) {
        this.negated = negated;
        this.sql = sql;
        this.parameters = parameters;
        this.join = join;
        this.alias = alias;
    }

    boolean negated() {
        return negated;
    }

    String sql() {
        return sql;
    }

    List<Object> parameters() {
        return parameters;
    }

    JoinSpec join() {
        return join;
    }

    String alias() {
        return alias;
    }
}
