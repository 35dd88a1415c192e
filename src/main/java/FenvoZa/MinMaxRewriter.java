package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrite SELECT MIN()/MAX() queries as an ORDER BY/TOP.
 */
class MinMaxRewriter extends BaseQueryRewriter {

    /**
     * Compared against function names with Strings.isSame, so these are the only two names this
     * rewriter acts on.
     */
    private static String minFunction = "MIN";
    private static String maxFunction = "MAX";

    /**
     * Filled by isAggregateCandidate while the select list is checked, then read by rewriteQuery
     * to build the rewritten and outer select lists.
     */
    private List<FunctionExpr> pendingAggregates = new ArrayList<FunctionExpr>();


    /**
     * Constructor.
     * @param queryArg Query object.
     * @param scopeArg Query scope.
     */
    public MinMaxRewriter(Query queryArg, Table scopeArg) {

        super(queryArg, scopeArg);
    }


    /**
     * Determine if the aggregate function is MIN/MAX and it
     * has a single-field argument. If so and the function is not
     * handled yet, the expression is tagged as pending so it gets
     * added to the rewritten SELECT list.
     * @param candidate The candidate expression.
     * @return True if the function is MIN/MAX with a single-field argument.
     */
    private boolean isAggregateCandidate(Expression candidate)
        throws Exception {
        
        // No function info means the expression is not a function call, so it cannot be rewritten.
        FunctionInfo funcInfo = findFunction(candidate);
        
        if(funcInfo == null) {
            return(false);
        }

        if(!Strings.isSame(funcInfo.getName(), minFunction)
            && !Strings.isSame(funcInfo.getName(), maxFunction)) {
            return(false);
        }

        FunctionExpr fExpr = (FunctionExpr)candidate;
        ExprList args = fExpr.getArgs();

        // Only a plain column argument qualifies; for example MIN(a + 1) or MAX(a, b) is rejected.
        if(args == null || args.size() != 1 || !(args.get(0) instanceof ColumnExpr)) {
            return(false);
        }

        // A function that is already handled still counts as a candidate but is not queued again.
        if (!isHandled(funcInfo)) {
            this.pendingAggregates.add(fExpr);
        }
        
        return(true);
    }


    /**
     * Analyze and rewrite a query expression, if possible and if desired.
     * @param query Query expression to analyze/rewrite.
     * @return Rewritten query or null.
     */
    @Override
    protected Select rewriteQuery(Query query)
        throws Exception {

        // Any early return of null means the query is left as it is.
        Select select = query.getScope().getSource().getBody();

        if(!(select instanceof SimpleSelect)) {
            return(null);
        }

        // With GROUP BY, MIN/MAX yields one value per group, which a single ORDER BY/TOP 1 row
        // cannot reproduce.
        if(select.getGroups() != null && select.getGroups().size() > 0) {
            return(null);
        }

        // HAVING filters aggregated groups, so it also prevents the single-row rewrite.
        if(select.getHavings() != null && select.getHavings().size() > 0) {
            return(null);
        }
        
        SimpleSelect simpleSelect = (SimpleSelect)select;
        // The rewrite installs its own limit of one row, which would replace any existing limit.
        if(simpleSelect.getLimit() != null) {
            return(null);
        }

        ExprList selectList = simpleSelect.getSelectList();

        // Exactly one select item is accepted.
        if(selectList == null || selectList.size() != 1) {
            return(null);
        }

        // Skip queries whose options could interfere with the MIN/MAX rewrite
        QueryInfo info = select.getOptions();
        // The rewrite adds its own ordering and limit, so a query that is already aggregated,
        // ordered, limited or offset is left unchanged.
        if(info.isAggregate() || info.isOrdered() || info.isLimited() || info.isOffset()) {
            return(null);
        }

        // Every select item must be a MIN/MAX over a single column; one failure aborts the
        // rewrite.
        for(Condition cond : (ExprList<Condition>)selectList) {
            if(isAggregateCandidate(cond) == false) {
                return(null);
            }
        }

        ColumnExpr aggregateColumn = null;
        FunctionExpr aggregate = null;
        ExprList rewrittenFields = null;

        // All queued aggregates must share one column and one function, because one sort direction
        // serves them all. MIN(a) with MAX(a) is rejected, as is MIN(a) with MIN(b).
        for (FunctionExpr pendingAggregate : this.pendingAggregates) {
            ExprList args = pendingAggregate.getArgs();

            // One argument (the field itself) only.
            if (args == null || args.size() > 1) {
                return(null);
            }

            Expression funcArg = (Expression)args.get(0);
            if(!(funcArg instanceof ColumnExpr)) {
                return(null);
            }

            // MIN/MAX argument
            ColumnExpr argColumn = (ColumnExpr)funcArg;

            // The same column must appear in all MIN/MAX functions
            if(aggregateColumn == null) {
                aggregateColumn = argColumn;
                aggregate = pendingAggregate;
            } else {
                if (!Strings.isSame(aggregateColumn.getName(), argColumn.getName())) {
                    return(null);
                }    
                // All name must be the same MIN or MAX.
                else if (!Strings.isSame(aggregate.getName(), pendingAggregate.getName())) {
                    return(null);
                }
            }

            // Add the MIN/MAX argument to SELECT list.
            ColumnExpr column = new ColumnExpr(info.clone(),
                                               argColumn.getName(),
                                               pendingAggregate.getAlias());
            if(rewrittenFields == null) {
                rewrittenFields = new ExprList();
            }

            // The plain column keeps the alias of the aggregate it replaces.
            rewrittenFields.add(column);
        }

        // Nothing was queued, so there is nothing to rewrite.
        if (aggregate == null) {
            return null;
        }

        // MIN sorts ascending and MAX sorts descending, so the first row holds the wanted value.
        // For example, 3, 7, 5 sorts ascending to 3, 5, 7.
        boolean isMin = Strings.isSame(aggregate.getName(), minFunction);

        // Create rewritten SELECT MIN()/MAX() query without the function
        SimpleSelect rewrittenSelect = (SimpleSelect)select.clone();
        rewrittenSelect.setSelectList(rewrittenFields);

        // Add ORDER BY + TOP to replace the MIN/MAX functions of first column
        ColumnExpr orderBy = new ColumnExpr(info.clone(), aggregateColumn.getName());

        OrderItem orderItem = new OrderItem(orderBy,
                                            isMin ? SortDirection.Asc : SortDirection.Desc,
                                            true, false);
        ExprList orderList = new ExprList();
        orderList.add(orderItem);
        rewrittenSelect.setOrderBy(orderList);

        // After the sort, only the first row is needed.
        rewrittenSelect.setLimit(new LiteralValue(DataType.NUMBER, "1"));

        // Outer select with the MIN/MAX functions
        ExprList outerSelect = new ExprList();

        // Each inner column is wrapped again in the same function. Applied to the single inner
        // row, MIN of 3 is still 3, and the result keeps the shape of an aggregate query.
        for(Condition condition: (ExprList<Condition>)rewrittenFields) {
            ExprList innerColumns = new ExprList();
            innerColumns.add(new ColumnExpr(condition.getExpression()));
            outerSelect.add(new FunctionExpr(isMin ? minFunction : maxFunction, innerColumns));
        }

        // Return rewritten SELECT with the MIN/MAX as parent inline query
        QueryInfo outerInfo = QueryInfo.of(rewrittenSelect)
            .with(info.getTarget())
            .build();

        // The outer select uses the original FROM, and its options point at the rewritten inner
        // select.
        SimpleSelect outerSimpleSelect = new SimpleSelect(select.getFrom());
        outerSimpleSelect.setOptions(outerInfo);
        outerSimpleSelect.setSelectList(outerSelect);
        return outerSimpleSelect;
    }

    /**
     * Returns null when no plan can come from this rewriter. A partial analysis is used only if
     * the partial rewrite completes; a full one goes straight to the base plan.
     */
    @Override
    protected RowFetcher buildPlan(PlanContext planContext, Query query, boolean allowPartial)
        throws Exception {

        QueryScope scope = query.getScope();

        // A partial plan is only used if the partial rewrite completes
        PlanResult planResult = planContext.analyze(query);

        switch (planResult.getState()) {
        case Partial:
            TraceSink trace = Logs.trace(query);
            PartialRewriter partial = new PartialRewriter(scope.getSource(),
                                                          planContext.getSettings(),
                                                          planContext.getCounters(),
                                                          trace);
            partial.rewrite(planResult, false);
            // The trace records both the analysis and the outcome of the partial rewrite, even
            // when that rewrite does not complete.
            trace.record(planResult, partial.getResult());

            if (!partial.isComplete(false))
                return null;

            break;

        case None:
            return null;

        default:
            break;
        }

        return super.buildPlan(planContext, query, allowPartial);
    }
}
