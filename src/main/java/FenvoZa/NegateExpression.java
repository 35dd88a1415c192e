/*
 * Evaluates argument 0 against the row, negates it via ValueMath.negate, keeps the result in
 * cached and returns it.
 */
package FenvoZa;

import java.util.List;

public final class NegateExpression extends FunctionNode {

	private SqlValue	cached;

	public NegateExpression(SqlExpression expr, List<ExpressionNode> parms) {
		super(expr, "NEGATE", parms);
	}

	public SqlValue evaluate(RowContext row) throws Exception {
		cached = ValueMath.negate(getArgument(0).evaluate(row));
		return cached;
	}
}
