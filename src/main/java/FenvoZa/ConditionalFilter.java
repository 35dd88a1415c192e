/*
 * Walks a query's source expressions to record whether any table reference satisfies TableMatcher,
 * then wraps the ordinary filtered view in a FilteredNode carrying that result. Every other accept
 * and skip hook returns false, so table checks run only for their effect on the two flags.
 */
package FenvoZa;

/**
 * Filter which checks table references and wraps the filtered view with the
 * match state.
 */
class ConditionalFilter extends NodeFilter {
	QueryNode source;
	/**
	 * unfiltered stays true until any entry is checked, null ones included; matched turns true on
	 * the first matching entry, and neither flag is ever reset.
	 */
	private boolean matched, unfiltered = true;

	ConditionalFilter(QueryNode source) {
		this.source = source;
	}

	@Override
	public QueryNode createFilteredView(QueryNode filterSpec) throws Exception {
		// The flags are read after super returns, so checks made during that call are reflected in
		// the wrapper.
		QueryNode view = super.createFilteredView(filterSpec);
		return new FilteredNode(
				source,
				view,
				matched,
				unfiltered);
	}

	@Override
	protected boolean acceptsEntry(ExpressionNode source, VisitContext entry) {
		return source instanceof SourceExpression;
	}

	@Override
	protected boolean matchesEntry(TableReference entry) {
		unfiltered = false;
		boolean result =
				entry != null
						&& TableMatcher.matches(entry.getCatalog(), entry.getSchema(), entry.getName());
		if (result)
			matched = true;
		return result;
	}

	@Override
	protected boolean acceptsTable(TableNode table, VisitContext context) {
		matchesEntry(table.getReference());
		return false;
	}

	@Override
	protected boolean acceptsClause(ClauseNode clause, VisitContext context) {
		return false;
	}

	@Override
	protected boolean acceptsValue(ValueNode value) {
		return false;
	}

	@Override
	protected boolean acceptsFunction(FunctionNode function, VisitContext context) {
		return false;
	}

	@Override
	protected boolean skipClause(ClauseNode clause) {
		return false;
	}

	@Override
	protected boolean skipClauseCheck(ClauseNode clause) {
		return false;
	}

	@Override
	protected boolean skipClauseEntry(ClauseNode clause, VisitContext context) {
		return false;
	}

	@Override
	protected boolean acceptsJoin(JoinNode join, VisitContext context) {
		return false;
	}
}
