package FenvoZa;

/**
 * The rewrites run on each parsed SELECT before it runs: IF, IIF and ISNULL(x) to CASE (IfToCaseTransform,
 * IifCaseRewriter, IsNullCaseRewriter),
 * {fn} escapes and date-literal comparisons (ScalarFunctionRewriter), outer joins to inner ones when WHERE rejects
 * their NULL-extended rows (JoinDowngradeRewriter over ColumnHints), HAVING and ORDER BY names of select items' aliases
 * to the items (ReplaceAliasRule), and SELECT MIN(c)/MAX(c) FROM t to an outer MIN/MAX over
 * SELECT c FROM t ORDER BY c ASC/DESC NULLS LAST LIMIT 1 (MinMaxRewriter), so that the source is asked for one row.
 */
public final class RewriteChain {
    private static final NodeTransform IF = new IfToCaseTransform();
    private static final ExpressionRewriter IIF = new IifCaseRewriter();
    private static final NodeTransform ISNULL = new IsNullCaseRewriter();
    /** The IF, IIF and ISNULL(x) rewrites of each function call. */
    private static final ExpressionRewriter CASES = new ExpressionRewriter() {
        @Override
        protected NamedExpression rewriteFunction(NamedExpression n) throws Exception {
            // The checks run in the order IF, IIF, ISNULL and the first match wins; a call none of
            // them matches is returned unchanged.
            return IF.matches((SqlNode) n) ? (NamedExpression) IF.transform((SqlNode) n)
                    : IIF.isIifCall(n) ? (NamedExpression) IIF.rewrite(n)
                    : ISNULL.matches((SqlNode) n) ? (NamedExpression) ISNULL.transform((SqlNode) n) : n;
        }
    };

    private RewriteChain() {
    }

    /**
     * Runs the rewrites on a SELECT; options are the connection's (AllowScalarFunctions,
     * EnablePowerBICriteriaModifier).
     */
    public static SelectStatement rewrite(SelectStatement s, ServerContext options) throws Exception {
        // The CASE rewrites run first, so the rewriters after them see CASE rather than IF, IIF or
        // ISNULL calls.
        CASES.rewriteStatement(s);
        ScalarFunctionRewriter scalar = new ScalarFunctionRewriter();
        scalar.setOptions(options);
        scalar.rewriteStatement(s);
        // The outer-join downgrade has nothing to do without joins, so ColumnHints is only built
        // when there are some.
        if (!s.getJoins().isEmpty()) {
            new JoinDowngradeRewriter(new ColumnHints(s)).apply(s);
        }
        new ReplaceAliasRule(null).apply(s, null);
        // The MIN/MAX rewrite runs last, after the aliases in HAVING and ORDER BY are replaced.
        return minMax(s);
    }

    /**
     * SELECT MIN(c)/MAX(c) FROM one table: MinMaxRewriter's MIN/MAX over SELECT c ... ORDER BY c LIMIT 1, NULLs last.
     */
    private static SelectStatement minMax(SelectStatement s) throws Exception {
        // Only a plain single-table query is tried: a subquery source or any join leaves the
        // statement as it is.
        if (s.getTable() == null || s.getTable().isSubquery() || !s.getJoins().isEmpty()) {
            return s;
        }
        Select out = new MinMaxRewriter(new Query(new SimpleSelect(s)), null).rewrite();
        // A null from MinMaxRewriter means the query did not match, and the original statement is
        // kept.
        if (out != null) {
            // the outer item keeps the label of the query's item
            ((SqlNode) out.getColumns().get(0)).setAlias(((SqlNode) s.getColumns().get(0)).getAlias());
        }
        return out != null ? out : s;
    }
}
