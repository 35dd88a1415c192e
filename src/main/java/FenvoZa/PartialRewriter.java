package FenvoZa;

import java.util.Map;
import java.util.Properties;

/**
 * Completes a Partial plan: the derived table of its FROM is sent to the source whole when it reads one table of the
 * source (strict: with no joins); the result is that inner SELECT.
 */
public class PartialRewriter {
    private final QueryScope source;
    private final Map<String, Integer> counters;
    private SelectStatement result;

    public PartialRewriter(QueryScope source, Properties settings, Map<String, Integer> counters, TraceSink trace) {
        this.source = source;
        this.counters = counters;
    }

    public void rewrite(PlanResult plan, boolean strict) {
        TableReference t = source.getBody().getTable();
        SelectStatement inner = plan.getState() == PushdownLevel.Partial && t != null ? t.getSubquery() : null;
        result = inner != null && inner.getTable() != null && !inner.getTable().isSubquery()
                && (!strict || inner.getJoins().isEmpty()) ? inner : null;
        counters.merge(result != null ? "PartialComplete" : "PartialOpen", 1, Integer::sum);
    }

    public SelectStatement getResult() {
        return result;
    }

    public boolean isComplete(boolean strict) {
        return result != null && (!strict || result.getJoins().isEmpty());
    }
}
