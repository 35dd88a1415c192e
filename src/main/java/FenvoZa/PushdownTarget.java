package FenvoZa;

/** Where pushed-down key values go: its options, and how it plans the select they are put in. */
public interface PushdownTarget {
    PushdownOptions getOptions();
    PlanResult plan(SelectNode top, ExecutionMode mode) throws Exception;
}
