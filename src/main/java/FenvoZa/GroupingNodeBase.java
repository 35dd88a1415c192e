package FenvoZa;

import java.util.HashSet;
import java.util.Set;

/**
 * A node of a grouping plan for one field: it makes and initialises the slot of each group's row (createSlot, initSlot)
 * and marks the states of its values by slot name (null, a group key, tracked).
 */
public abstract class GroupingNodeBase {
    private final NodeInput input;
    private final FieldDef field;
    private final QueryContext context;
    private final Set<String> nulls = new HashSet<>(), groups = new HashSet<>(), tracked = new HashSet<>();

    protected GroupingNodeBase(NodeInput input, FieldDef field, QueryContext context) {
        this.input = input;
        this.field = field;
        this.context = context;
    }

    public abstract int getPriority();

    public abstract void process(String slot, SortColumn first, SortColumn next, SortColumn value, boolean group)
            throws Exception;

    protected abstract AggregateSlot createSlot(Row row, int index, boolean group);

    protected abstract NodeValue initSlot(AggregateSlot slot, NodeValue input) throws Exception;

    /** The slot at this position of the group's row, new (and initialised) when the row has none yet. */
    public NodeValue slot(Row row, int index, boolean group) throws Exception {
        AggregateSlot s = createSlot(row, index, group);
        return row.size() <= index ? initSlot(s, s) : s;
    }

    protected void markNull(String slot) {
        nulls.add(slot);
    }

    protected void markGroup(String slot) {
        groups.add(slot);
    }

    protected void markTracked(String slot) {
        tracked.add(slot);
    }

    public boolean isNull(String slot) {
        return nulls.contains(slot);
    }

    public boolean isGroup(String slot) {
        return groups.contains(slot);
    }

    public boolean isTracked(String slot) {
        return tracked.contains(slot);
    }

    public FieldDef getField() {
        return field;
    }

    public QueryContext getContext() {
        return context;
    }
}
