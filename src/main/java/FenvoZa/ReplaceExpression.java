/*
 * Rewrites an expression tree by replacing one exact node, matched by reference identity rather
 * than equality, with a replacement. All other nodes go through the base rewriter.
 */
package FenvoZa;

public class ReplaceExpression extends ExpressionRewriter {

	private final Expression source;

	private final Expression replacement;

	public ReplaceExpression(Expression source, Expression replacement) {
		this.source = source;
		this.replacement = replacement;
	}

	@Override
	protected Expression replace(Expression expression) throws Exception {
		if (expression == source)
			return replacement;
		return super.replace(expression);
	}
}
