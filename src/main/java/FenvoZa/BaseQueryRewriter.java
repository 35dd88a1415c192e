package FenvoZa;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A rewrite of a whole query (MinMaxRewriter): rewrite() gives the rewritten SELECT or null; buildPlan gives a fetcher
 * of the rows of a (rewritten) query run by the plan context's runner.
 */
public abstract class BaseQueryRewriter {
    protected final Query query;
    protected final Table scope;
    private final Set<FunctionExpr> handled = Collections.newSetFromMap(new IdentityHashMap<>());

    protected BaseQueryRewriter(Query query, Table scope) {
        this.query = query;
        this.scope = scope;
    }

    public Select rewrite() throws Exception {
        return rewriteQuery(query);
    }

    protected abstract Select rewriteQuery(Query query) throws Exception;

    /** The function an expression calls, or null when it is not a call. */
    protected FunctionInfo findFunction(Expression expression) {
        return expression instanceof FunctionExpr ? new FunctionInfo((FunctionExpr) expression) : null;
    }

    /** Whether this rewriter has met the call before (the first time it is not handled yet). */
    protected boolean isHandled(FunctionInfo function) {
        return !handled.add(function.getExpression());
    }

    protected RowFetcher buildPlan(PlanContext planContext, Query query, boolean allowPartial) throws Exception {
        RowTable rows = planContext.getRunner().select(query.getScope().getBody());
        Iterator<Object[]> it = rows.iterator();
        Object[][] row = new Object[1][];
        RowReader reader = new RowReader() {
            @Override
            public boolean next() {
                row[0] = it.hasNext() ? it.next() : null;
                return row[0] != null;
            }

            @Override
            public Object getValue(int column, int sqlType) {
                return row[0][column];
            }
        };
        return new RowFetcher(reader, CursorState.of(rows), true);
    }
}
