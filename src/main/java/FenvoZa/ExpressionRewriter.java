package FenvoZa;

import java.util.concurrent.CompletionException;

/**
 * A rewrite of a statement's expressions. rewriteTree walks an expression, children first, and gives each node to
 * replace, which hands conditions to rewriteCriteria and function calls to rewriteFunction: subclasses override these
 * (ScalarFunctionRewriter, ReplaceExpression). IifCaseRewriter rewrites one node: isIifCall tells whether it applies.
 */
public class ExpressionRewriter {
    public SqlExpression rewrite(NamedExpression node) throws Exception {
        return rewriteTree((SqlNode) node);
    }

    public boolean isIifCall(NamedExpression node) {
        return false;
    }

    /** Rewrites each expression of the SELECT (select list, WHERE, join conditions, GROUP BY, HAVING, ORDER BY). */
    public void rewriteStatement(SelectStatement s) throws Exception {
        for (int i = 0; i < s.getColumns().size(); i++) {
            SqlNode c = (SqlNode) s.getColumns().get(i);
            s.getColumns().set(i, rewriteTree(c).setAlias(c.getAlias()));
        }
        s.setCriteria(rewriteTree(s.getCriteria()));
        s.setHaving(rewriteTree(s.getHaving()));
        for (int i = 0; i < s.getGroupBy().size(); i++) {
            s.getGroupBy().set(i, rewriteTree(s.getGroupBy().get(i)));
        }
        for (OrderItem o : s.getOrderBy()) {
            o.setExpression(rewriteTree(o.getExpression()));
        }
        for (JoinClause j : s.getJoins()) {
            j.setCondition(rewriteTree(j.getCondition()));
        }
    }

    public SqlNode rewriteTree(SqlNode node) throws Exception {
        try {
            return SqlNode.apply(node, n -> {
                try {
                    return (SqlNode) replace(n);
                } catch (Exception e) {
                    throw new CompletionException(e);
                }
            });
        } catch (CompletionException e) {
            throw (Exception) e.getCause();
        }
    }

    protected Expression replace(Expression expression) throws Exception {
        if (expression instanceof ConditionExpression) {
            expression = (Expression) rewriteCriteria((ConditionExpression) expression);
        }
        return expression instanceof SqlCall ? (Expression) rewriteFunction((SqlCall) expression) : expression;
    }

    protected NamedExpression rewriteFunction(NamedExpression function) throws Exception {
        return function;
    }

    protected Criteria rewriteCriteria(Criteria root) throws Exception {
        return root;
    }
}
