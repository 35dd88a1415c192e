package FenvoZa;

/**
 * A visitor over a statement's tables: FROM, then each JOIN not skipped. A table whose hook accepts it is entered
 * (its subquery visited); the hooks of a subclass note what they see.
 */
abstract class NodeFilter {
	/** Visits the statement and gives its view: the statement itself. */
	public QueryNode createFilteredView(QueryNode query) throws Exception {
		if (query instanceof SqlStatement) {
			SqlStatement s = (SqlStatement) query;
			VisitContext c = new VisitContext(s);
			visit(s.getTable(), c);
			if (s instanceof SelectStatement)
				for (JoinClause j : ((SelectStatement) s).getJoins())
					if (!skipClause(j))
						visit(j.getRight(), c);
		}
		return query;
	}

	private void visit(TableNode t, VisitContext c) throws Exception {
		if (t != null && acceptsTable(t, c) && t.getReference() != null && t.getReference().isSubquery())
			createFilteredView(t.getReference().getSubquery());
	}

	protected abstract boolean acceptsEntry(ExpressionNode source, VisitContext entry);

	protected abstract boolean matchesEntry(TableReference entry);

	protected abstract boolean acceptsTable(TableNode table, VisitContext context);

	protected abstract boolean acceptsClause(ClauseNode clause, VisitContext context);

	protected abstract boolean acceptsValue(ValueNode value);

	protected abstract boolean acceptsFunction(FunctionNode function, VisitContext context);

	protected abstract boolean skipClause(ClauseNode clause);

	protected abstract boolean skipClauseCheck(ClauseNode clause);

	protected abstract boolean skipClauseEntry(ClauseNode clause, VisitContext context);

	protected abstract boolean acceptsJoin(JoinNode join, VisitContext context);
}
