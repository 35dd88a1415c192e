package FenvoZa;

/**
 * A plan node that takes the values of a key column from an inner query (its SourceRef) and hands them to the select of
 * its target. collectValues reads them from the result getResult gives (a new cursor, unless a subclass resumes one).
 */
public abstract class PushdownBase extends PlanNode implements ExpressionNode {
    private final SourceRef source;
    private final String property;
    private final KeyPredicate condition;
    private final boolean forceOnView, collect;
    private final PushdownTarget target;
    private QueryContext context;
    private DataValue values;

    protected PushdownBase(SourceRef source, String property, KeyPredicate condition, boolean forceOnView,
                           boolean collect, PushdownTarget target, QueryContext context) {
        this.source = source;
        this.property = property;
        this.condition = condition;
        this.forceOnView = forceOnView;
        this.collect = collect;
        this.target = target;
        this.context = context;
    }

    public void initialize(QueryContext context) throws Exception {
        this.context = context;
    }

    protected QuerySession getSession() {
        return context.getSession();
    }

    public Object getSource() {
        return source;
    }

    public SortColumn getCondition() {
        return condition;
    }

    public ComparisonOperator getOperator() {
        return condition.getOperator();
    }

    protected abstract PlanNode createChild(SourceRef source, String property, SortColumn condition,
                                            boolean forceOnView, PushdownTarget target, QueryContext context);

    protected abstract boolean isSingleRow(ResultCursor result) throws Exception;

    protected abstract boolean canUseCache(boolean forUpdate);

    protected PlanResult createPlan(SelectNode top, ExecutionMode mode) throws Exception {
        return target.plan(top, mode);
    }

    /** A new cursor over the inner query's values. */
    protected ResultCursor getResult(boolean forUpdate, int dynamic) throws Exception {
        return source.open();
    }

    protected abstract DataValue collectRows(ResultCursor result) throws Exception;

    /** The values of the next read (the kept ones when the cache may be used). */
    protected DataValue collectValues(boolean forUpdate) throws Exception {
        if (values == null || !canUseCache(forUpdate)) {
            values = collectRows(getResult(forUpdate, 0));
        }
        return values;
    }

    public abstract boolean hasCachedResult();

    public abstract boolean isSameNode(Object parent);

    /** As an expression: the values the node reads (a ValueSet for InPredicatePushdown). */
    @Override
    public SqlValue evaluate(RowContext row) throws Exception {
        return collectValues(false)::getValue;
    }

    /** Reads the values again from the start. */
    public void process() throws Exception {
        values = collectRows(getResult(false, 0));
    }
}
