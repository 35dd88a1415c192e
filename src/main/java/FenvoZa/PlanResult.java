package FenvoZa;

/** The outcome of planning a query: how much of it the source runs. */
public class PlanResult {
    private final PushdownLevel state;

    public PlanResult(PushdownLevel state) {
        this.state = state;
    }

    public PushdownLevel getState() {
        return state;
    }

    @Override
    public String toString() {
        return state.name();
    }
}
