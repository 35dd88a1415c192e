package FenvoZa;

import java.util.List;

/**
 * A rewrite of a parsed SELECT before it is planned: the rule finds target nodes among its HAVING and ORDER BY
 * expressions (given as one call, SELECT(having, order items...)) and each target gives way to the select item whose
 * alias it names.
 */
public abstract class RewriteRule {
    private final ConnectionContext connection;

    public RewriteRule(ConnectionContext connection) {
        this.connection = connection;
    }

    protected abstract boolean isApplicable(ConnectionContext connection, SqlCall select) throws Exception;

    protected abstract NodeList<SqlNode> findTargets(ConnectionContext connection, RuleConfig config, SqlCall select)
            throws Exception;

    /** The names of the rewrites this rule does. */
    protected abstract String[] getRuleNames();

    /** Runs the rule on the statement (which it changes); whether it applied. */
    public boolean apply(SelectStatement s, RuleConfig config) throws Exception {
        NodeList<SqlNode> clauses = new NodeList<>();
        clauses.add(s.getHaving());
        s.getOrderBy().forEach(o -> clauses.add(o.getExpression()));
        clauses.remove(null);
        SqlCall select = new SqlCall("SELECT", clauses);
        List<SqlNode> items = s.getSelectList();
        ColumnResolver.SCOPE.set(items);
        try {
            if (!isApplicable(connection, select)) {
                return false;
            }
            for (SqlNode target : findTargets(connection, config, select)) {
                SqlNode item = ColumnResolver.item(items, target.getName());
                if (item != null) {
                    new ReplaceExpression(target, item).rewriteStatement(s);
                }
            }
            return true;
        } finally {
            ColumnResolver.SCOPE.remove();
        }
    }
}
