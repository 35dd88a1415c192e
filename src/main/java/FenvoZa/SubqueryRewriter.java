/*
 * Rewrites a SELECT by wrapping it as a nested query under an outer select that carries the LIMIT.
 * The OFFSET moves to the outer select too, unless it is present and the context lacks the Offset
 * feature, in which case it stays inside. A source that supports counting, queried without
 * filtering, grouping, ordering, DISTINCT, offset or reserved functions, also gets the limit
 * pushed down through the plan. Non-SELECT statements yield null, and the rewrite is never cached.
 */
package FenvoZa;

public class SubqueryRewriter extends QueryRewriter
{

    public SubqueryRewriter(RewriteContext host)
    {
        super(host);
    }

    /**
     * True when this function's name, or that of any function nested among its arguments at any
     * depth, is reserved. Arguments that are not functions are not searched.
     */
    private static boolean containsSubquery(FunctionExpression sel)
    {
        if (FunctionNames.isReserved(sel.getName()))
            return true;
        for (Expression obj : sel.getArguments())
        {
            if (obj instanceof FunctionExpression && containsSubquery((FunctionExpression)obj))
                return true;
        }

        return false;
    }

    private static boolean hasNoSubquery(ItemList<ColumnItem> items)
    {
        for (ColumnItem item : items)
        {
            if (item instanceof FunctionExpression && containsSubquery((FunctionExpression)item))
                return false;
        }

        return true;
    }

    @Override
    public boolean isCacheable()
    {
        return false;
    }

    @Override
    protected QueryStatement rewrite(RewriteContext context, RewritePlan plan)
        throws Exception
    {
        SqlStatement sel = context.getStatement();
        if (!(sel instanceof SelectStatement))
            return null;
        // The statement is cloned before its limit and offset are stripped, so the context's
        // statement is left unchanged.
        SelectStatement origSel = (SelectStatement)context.getStatement().clone();
        Expression offsetNode = origSel.getOffset();
        Expression fetchNode = origSel.getLimit();
        // A non-null result from getFeature means the feature is available, so hasOffset is true
        // only for an OFFSET the context cannot handle.
        boolean hasOffset = offsetNode != null && context.getFeature(QueryFeature.Offset) == null;
        // The limit is always removed from the inner query, because wrapSelect applies fetchNode
        // to the outer one.
        origSel.setLimit(null);
        if (!hasOffset)
        {
            origSel.setOffset(null);
            Object base = context.resolve(sel.getTable());
            boolean allowCount = false;
            if (base instanceof DataSource)
            {
                DataSource rawBase = (DataSource)base;
                if (rawBase.supportsCount() && (!origSel.isDistinct() && offsetNode == null && (origSel.getGroupBy() == null || origSel.getGroupBy().size() == 0) && (origSel.getOrderBy() == null || origSel.getOrderBy().size() == 0) && origSel.getHaving() == null && origSel.getWhere() == null && hasNoSubquery(origSel.getColumns())))
                    allowCount = true;
            }
            if (allowCount && fetchNode != null)
            {
                // For such a query, the plan also records the limit against the table, so the
                // source can stop early.
                origSel = new WrappedSelect(origSel, true, WrappedSelect.Mode.Immediate);
                plan.addLimit(origSel.getTable(), fetchNode);
            }
        }
        SelectStatement newSel = wrapSelect(origSel, createAlias("NESTED_QUERY_mq1234567890"), fetchNode);
        if (!hasOffset)
            newSel.setOffset(offsetNode);
        return newSel;
    }
}
