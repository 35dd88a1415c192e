package FenvoZa;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Plans queries for a runner. analyze: a SELECT over a table of the source is Complete, one over a derived table
 * Partial (the engine runs the outer part), one without FROM None. The counters count the plans of each level.
 */
public class PlanContext {
    private final QueryRunner runner;
    private final Map<String, Integer> counters = new HashMap<>();

    public PlanContext(QueryRunner runner) {
        this.runner = runner;
    }

    public PlanResult analyze(Query query) {
        TableReference t = query.getScope().getBody().getTable();
        PlanResult r = new PlanResult(t == null ? PushdownLevel.None
                : t.isSubquery() ? PushdownLevel.Partial : PushdownLevel.Complete);
        counters.merge(r.toString(), 1, Integer::sum);
        return r;
    }

    public QueryRunner getRunner() {
        return runner;
    }

    public Properties getSettings() {
        return runner.getSettings();
    }

    public Map<String, Integer> getCounters() {
        return counters;
    }
}
