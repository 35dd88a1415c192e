/*
 * Rewrites a table-expression tree bottom-up, turning LEFT, RIGHT and FULL joins into INNER when
 * the qualified name of the joined node appears in the column set from ColumnHints. rewriteTree
 * rebuilds each node with a rewritten child and join, carrying a list of enclosing nested names
 * that buildPath and addUnique turn into the name path qualified for the lookup.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Turns LEFT, RIGHT and FULL joins into INNER joins when the joined node's
 * qualified name is in the hinted set.
 */
class JoinDowngradeRewriter extends TreeRewriter
{
	private final HashSet<String> preservedColumns;

	public JoinDowngradeRewriter(ColumnHints hinter)
	{
		// Without hints the set is empty, so no join is downgraded.
		preservedColumns = hinter == null ? new HashSet<String>() : hinter.getColumns();
	}

	public JoinDowngradeRewriter()
	{
		this(null);
	}

	protected TableNode rewrite(TableNode node) throws Exception
	{
		return rewriteTree(node, new ArrayList<String>());
	}

	// Rebuilds the node with its child and join rewritten; ctx holds the enclosing names.
	private TableNode rewriteTree(TableNode node, ArrayList<String> ctx) throws Exception
	{
		if(node == null)
			return null;

		TableNode newLeft = node.getChild();

		if(node.isNested())
		{
			ArrayList<String> localCtx = copyList(ctx);
			addUnique(localCtx, node.getName());
			// Only a nested node's child sees that node's name in its context; the join's right
			// side keeps the outer context.
			newLeft = rewriteTree(newLeft, localCtx);
		}

		JoinClause joinOp = null;
		JoinClause oldJoin = node.getJoin();
		if(oldJoin != null)
		{
			TableNode newRight = rewriteTree(oldJoin.getRight(), ctx);
			TokenType type = oldJoin.getType();
			if(isDowngradable(oldJoin.getRight(), ctx, type))
			{
				type = TokenType.INNER;
			}
			joinOp = new JoinClause(type, newRight, oldJoin.getCondition(),
					oldJoin.getColumns(), oldJoin.getOptions());
		}

		return TableNode.copyOf(node).child(newLeft).join(joinOp).build();
	}

	private boolean isDowngradable(TableNode node, ArrayList<String> ctx,
			TokenType type)
	{
		if(!type.equals(TokenType.LEFT)
				&& !type.equals(TokenType.RIGHT)
				&& !type.equals(TokenType.FULL))
			return false;

		String fqn = ColumnHints.qualify(buildPath(ctx, node));
		return !TextUtils.isEmpty(fqn)
				&& preservedColumns.contains(fqn);
	}

	private String[] buildPath(ArrayList<String> ctx, TableNode item)
	{
		ArrayList<String> colPath = copyList(ctx);
		addUnique(colPath, findName(item));
		return colPath.toArray(new String[colPath.size()]);
	}

	private String findName(TableNode item)
	{
		if(item == null)
			return null;

		if(!TextUtils.isEmpty(item.getName()))
			return item.getName();

		// Falls back to a nested child's name when the node itself has none.
		if(item.isNested())
			return findName(item.getChild());

		return item.getName();
	}

	private ArrayList<String> copyList(ArrayList<String> ctx)
	{
		ArrayList<String> list = new ArrayList<String>();
		if(ctx != null)
		{
			for(int i = 0; i < ctx.size(); i++)
			{
				list.add(ctx.get(i));
			}
		}
		return list;
	}

	private void addUnique(ArrayList<String> colPath, String name)
	{
		if(TextUtils.isEmpty(name))
			return;

		// Skips empty names and a name equal to the last entry, e.g. ["t"] plus "t" stays ["t"],
		// and plus "u" gives ["t","u"].
		if(colPath.size() > 0
				&& TextUtils.isEqual(colPath.get(colPath.size() - 1), name))
			return;

		colPath.add(name);
	}
}
