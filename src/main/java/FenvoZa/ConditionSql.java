package FenvoZa;

import java.util.List;

/** A condition pushed down to a source: its SQL text (negated: to be taken with NOT), parameters and join keys. */
record ConditionSql(boolean negated, String sql, List<Object> parameters, JoinSpec join, String alias) {
}
