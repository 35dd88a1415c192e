package FenvoZa;

import java.util.HashSet;
import java.util.List;

/**
 * The outer joins of a SELECT that WHERE makes inner: a join's NULL-extended rows cannot pass when a comparison of
 * WHERE (one of its AND parts) names a column of the NULL-extended side (the joined table of a LEFT join, a table
 * before a RIGHT join, both for FULL). Each such join is named by the qualified path of the node it joins.
 */
public class ColumnHints {
    private final HashSet<String> columns = new HashSet<>();

    public ColumnHints(SelectStatement s) {
        HashSet<String> compared = new HashSet<>();
        for (SqlNode p : QueryRunner.conjuncts(s.getCriteria())) {
            OperatorExpression o = p instanceof OperatorExpression ? (OperatorExpression) p : null;
            ColumnExpression c = o != null && o.getLeftOperand() instanceof ColumnExpression
                    ? (ColumnExpression) o.getLeftOperand() : null;
            // Only operators declared before IS count. IS and later operators do not mark the
            // table, since IS NULL can match NULL-extended rows.
            if (c != null && c.getTableName() != null && o.getOperator().ordinal() < ComparisonOperator.IS.ordinal()) {
                // Table names are lowercased, so matching ignores case.
                compared.add(c.getTableName().toLowerCase());
            }
        }
        List<JoinClause> joins = s.getJoins();
        // before records whether any table left of the current join is compared, starting with the
        // FROM table.
        boolean before = compared.contains(String.valueOf(s.getTable().getReferenceName()).toLowerCase());
        for (int k = 0; k < joins.size(); k++) {
            TokenType type = joins.get(k).getType();
            boolean joined = compared.contains(String.valueOf(joins.get(k).getTable().getReferenceName())
                    .toLowerCase());
            // LEFT needs the joined table compared, RIGHT a table before it, FULL both. Other join
            // types are never added.
            if (type == TokenType.LEFT ? joined : type == TokenType.RIGHT ? before
                    : type == TokenType.FULL && joined && before) {
                columns.add(qualify(new String[] {joins.get(k).getTable().getReferenceName()}));
            }
            // From here on this join's table lies before the later joins.
            before |= joined;
        }
    }

    public HashSet<String> getColumns() {
        return columns;
    }

    public static String qualify(String[] path) {
        return String.join(".", path).toLowerCase();
    }
}
