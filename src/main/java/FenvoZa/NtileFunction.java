/*
 * Implements the NTILE window function by plugging three steps into RankingFunction. getBucketArg
 * falls back to one bucket when no argument is given. validate checks the argument, nth form and
 * frame, and requires the bucket expression to be scoped and standalone. bindBuckets accepts only
 * INTEGER or BIGINT values above zero, then stores the count in the NtileValue together with the
 * window's partition and order keys.
 */
package FenvoZa;

import java.sql.Types;

public class NtileFunction extends RankingFunction {

    public NtileFunction(NodeFactory nodeFactory, ExpressionNode expr, Projector projector) {
        super(nodeFactory, expr, projector);
    }

    @Override
    protected WindowValue getBucketArg(ArgumentList args, int offset, boolean nthNtile) {
        // When the argument list is no longer than offset, a fresh NtileValue with one bucket is
        // returned.
        return args.size() <= offset ? new NtileValue(1L) : (WindowValue) args.getArgument(offset);
    }

    @Override
    public void validate(String name, SqlExpression bucketExp, SqlExpression startExp, SqlExpression samplePercentExp, boolean nthNTile) throws Exception {
        // The argument check runs only when no sample-percent expression is given.
        if (samplePercentExp == null) {
            this.validateArgument(name);
        }

        if (nthNTile) {
            this.validateNth(name);
        }

        if (this.getWindow().hasFrame()) {
            this.validateFrame(name);
        }

        if (!(bucketExp instanceof ScopedExpression) || !bucketExp.isStandalone()) {
            throw ExceptionUtil.fromError(new ErrorInfo(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
        }
    }

    @Override
    protected BoundValue bindBuckets(WindowValue buckets, BoundValue bucketBinder) throws Exception {
        int bType = bucketBinder.getType();
        if (bType != Types.INTEGER && bType != Types.BIGINT) {
            throw ExceptionUtil.fromError(new ErrorInfo(393217, "Only constant integer value is allowed in the 'NTILE' argument."));
        } else {
            // INTEGER values are widened to long so both types share the positivity check. Zero
            // and negative values are rejected.
            long bVal = bType == Types.INTEGER ? ((Integer) bucketBinder.getValue()).intValue()
                    : ((Long) bucketBinder.getValue()).longValue();
            if (bVal <= 0L) {
                throw ExceptionUtil.fromError(new ErrorInfo(393217, "Function 'NTILE' takes only positive integer values"));
            } else {
                WindowSpec frame = this.getWindow();
                ((NtileValue) buckets).setBuckets(bVal, frame.getPartitionKeys(), frame.getOrderKeys());
                return buckets;
            }
        }
    }
}
