package FenvoZa;

/** The outcome of planning a query: how much of it the source runs. */
public class PlanResult {
    private final PushdownLevel state;

    private PlanStatement statement;

    public PlanResult(PushdownLevel state) {
        this.state = state;
    }

    /** A plan of this statement. */
    public PlanResult(PushdownLevel state, PlanStatement statement) {
        this.state = state;
        this.statement = statement;
    }

    public PlanStatement getStatement() {
        return statement;
    }

    public PushdownLevel getState() {
        return state;
    }

    @Override
    public String toString() {
        return state.name();
    }
}
