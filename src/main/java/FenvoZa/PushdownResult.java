package FenvoZa;

/** A plan's outcome as a source's planner gives it. */
public class PushdownResult extends PlanResult {
    public PushdownResult(PushdownLevel state) {
        super(state);
    }
}
