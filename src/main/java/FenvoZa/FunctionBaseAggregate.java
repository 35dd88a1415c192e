package FenvoZa;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The base of the aggregates COUNT, SUM, AVG, MIN and MAX. evaluate gives the value of one row; accumulate adds rows to
 * a group (any key, null for the whole result) and result gives the group's aggregate. NULL values are left out, and
 * with DISTINCT so are values already seen in the group.
 */
public abstract class FunctionBaseAggregate extends SqlFunction {
    protected final boolean distinct;
    private final Map<Object, Group> groups = new LinkedHashMap<>();

    public FunctionBaseAggregate(String name, int type, boolean distinct) {
        super(name, type, 0, 1);
        this.distinct = distinct;
    }

    private static final class Group {
        Object value;
        long rows;
        final Set<Object> seen = new HashSet<>();
    }

    public void accumulate(EvaluationContext context, Object key, Object[] args) throws Exception {
        checkArguments(args);
        Object arg = args == null || args.length == 0 ? this : args[0];
        if (isNull(arg)) {
            return;
        }
        Group g = groups.computeIfAbsent(key, k -> new Group());
        if (distinct && !g.seen.add(arg)) {
            return;
        }
        Object v = call(context, args);
        g.rows++;
        if (g.value == null || "MIN".equals(name) && compare(v, g.value) < 0
                || "MAX".equals(name) && compare(v, g.value) > 0) {
            g.value = v;
        } else if (!"MIN".equals(name) && !"MAX".equals(name)) {
            g.value = add(g.value, v);
        }
    }

    /** The aggregate of the group: COUNT of no rows is 0, the others are null. */
    public Object result(Object key) throws Exception {
        Group g = groups.get(key);
        if ("COUNT".equals(name)) {
            return g == null ? 0 : (int) g.rows;
        }
        if (g == null || !"AVG".equals(name)) {
            return g == null ? null : g.value;
        }
        return g.value instanceof BigDecimal
                ? ((BigDecimal) g.value).divide(BigDecimal.valueOf(g.rows), MathContext.DECIMAL128)
                : ((Number) g.value).doubleValue() / g.rows;
    }

    /** The group keys in the order of their first row. */
    public Set<Object> getGroups() {
        return groups.keySet();
    }

    public void reset() {
        groups.clear();
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        return a instanceof Number && b instanceof Number
                ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : ((Comparable<Object>) a).compareTo(b);
    }

    private Object add(Object a, Object b) throws Exception {
        Number x = (Number) converter.toNumber(a, 0), y = (Number) converter.toNumber(b, 0);
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            return converter.dec(x).add(converter.dec(y));
        }
        if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
            return x.doubleValue() + y.doubleValue();
        }
        return x.longValue() + y.longValue();
    }
}
