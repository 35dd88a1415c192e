package FenvoZa;

/** The plan of a query that a cursor is made for. */
public interface QueryPlan {
    /**
     * The statement at the top of the plan the cursor runs.
     */
    PlanStatement getRoot();

    IndexProvider getIndexProvider();
}
