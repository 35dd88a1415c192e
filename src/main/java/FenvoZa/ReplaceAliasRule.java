/*
 * Finds expressions inside a select call that refer to select-list aliases so a rewrite can
 * replace them. Both isApplicable and findTargets run a fresh AliasCollector over the whole call.
 * The collector walks the tree and stops descending at constants and subqueries. It puts column
 * expressions that resolve to an alias into one list and every NamedReference into another. The
 * rule applies when either list is non-empty, and its targets are the NamedReference matches
 * followed by the column matches.
 */
package FenvoZa;

public class ReplaceAliasRule extends RewriteRule
{
	public ReplaceAliasRule(ConnectionContext jConnection)
	{
		super(jConnection);
	}

	@Override
	protected boolean isApplicable(ConnectionContext jConnection, SqlCall jSelect) throws Exception
	{
		// Each call builds a new collector, so nothing found here is kept for findTargets; the
		// tree is walked again there.
		AliasCollector aliasCollector = new AliasCollector(jConnection);
		aliasCollector.collect(jSelect);
		return !aliasCollector.getMatchedOrderBy().isEmpty() || !aliasCollector.getMatchedHaving().isEmpty();
	}

	@Override
	protected NodeList<SqlNode> findTargets(ConnectionContext jConnection, RuleConfig jConfig, SqlCall jSelect) throws Exception
	{
		AliasCollector aliasCollector = new AliasCollector(jConnection);
		aliasCollector.collect(jSelect);
		NodeList<SqlNode> orderByNodes = aliasCollector.getMatchedOrderBy();
		NodeList<SqlNode> havingNodes = aliasCollector.getMatchedHaving();

		// The matchedHaving nodes come first in the result, then the matchedOrderBy nodes; an
		// empty list adds nothing.
		NodeList<SqlNode> aliasNodes = new NodeList<SqlNode>();
		if (!havingNodes.isEmpty())
		{
			aliasNodes.addAll(havingNodes);
		}
		aliasNodes.addAll(orderByNodes);
		return aliasNodes;
	}

	@Override
	protected String[] getRuleNames()
	{
		return new String[] { "ReplaceAliasInOrderBy", "ReplaceAliasInHaving" };
	}

	class AliasCollector extends NodeVisitor
	{
		private final NodeList<SqlNode> matchedOrderBy;
		private final NodeList<SqlNode> matchedHaving;
		private final ConnectionContext jConnection;
		/**
		 * Only visitNode changes depth, raising it on every node visited and never lowering it, so
		 * only the first node visited after collect has depth 1.
		 */
		private int depth;

		public AliasCollector(ConnectionContext jConnection)
		{
			this.matchedOrderBy = new NodeList<SqlNode>();
			this.matchedHaving = new NodeList<SqlNode>();
			this.jConnection = jConnection;
		}

		public void collect(SqlCall jSelect) throws Exception
		{
			// Resetting depth lets the same collector be reused; jSelect is the first node visited
			// and so gets depth 1.
			depth = 0;
			visitNode(jSelect);
		}

		public NodeList<SqlNode> getMatchedOrderBy()
		{
			return matchedOrderBy;
		}

		public NodeList<SqlNode> getMatchedHaving()
		{
			return matchedHaving;
		}

		@Override
		protected boolean visitStatement(SqlStatement statement) throws Exception
		{
			return true;
		}

		/*
		 * Aliases inside subqueries are not replaced.
		 */
		@Override
		protected SqlExpression visitExpression(SqlExpression jRoot) throws Exception
		{
			if (jRoot instanceof SubqueryExpression)
				return jRoot;
			else
				return super.visitExpression(jRoot);
		}

		@Override
		protected SqlNode visitNode(SqlNode jRoot) throws Exception
		{
			depth++;
			if (jRoot instanceof ConstantNode)
			{
				// Constants are returned without visiting their children.
				return jRoot;
			}
			else if (jRoot instanceof ColumnExpression)
			{
				// A column that resolves to an alias is recorded and not descended into; a null or
				// non-alias resolution falls through to the default traversal at the end.
				ColumnReference jColumnReference = ColumnResolver.resolve((ColumnExpression) jRoot, jConnection);
				if (jColumnReference != null && jColumnReference.isAlias())
				{
					// The top-level node itself is not collected.
					if (depth > 1)
					{
						matchedOrderBy.add(jRoot);
					}
					return jRoot;
				}
				
			}
			else if (jRoot instanceof NamedReference)
			{
				// Every NamedReference is recorded without being resolved, even at depth 1, and
				// its children are not visited.
				matchedHaving.add(jRoot);
				return jRoot;
			}
			
			return super.visitNode(jRoot);
		}
		
	}
}
