package FenvoZa;

/**
 * Filter which checks table references and wraps the filtered view with the
 * match state.
 */
class ConditionalFilter extends NodeFilter {
	QueryNode source;
	private boolean matched, unfiltered = true;

	ConditionalFilter(QueryNode source) {
		this.source = source;
	}

	@Override
	public QueryNode createFilteredView(QueryNode filterSpec) throws Exception {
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
	protected boolean acceptsTable(TableNode arg0, VisitContext arg1) {
		matchesEntry(arg0.getReference());
		return false;
	}

	@Override
	protected boolean acceptsClause(ClauseNode arg0, VisitContext arg1) {
		return false;
	}

	@Override
	protected boolean acceptsValue(ValueNode arg0) {
		return false;
	}

	@Override
	protected boolean acceptsFunction(FunctionNode arg0, VisitContext arg1) {
		return false;
	}

	@Override
	protected boolean skipClause(ClauseNode src) {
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
	protected boolean acceptsJoin(JoinNode arg0, VisitContext entry) {
		return false;
	}
}
