package FenvoZa;

public class LimitOperator extends ValueOperator {
    public LimitOperator(OperatorNode parent, FieldDef field, QueryContext ctx) {
        super(parent, field, ctx);
    }

    /**
     * Keeps the smaller value: the slot takes the new value when unset or when the slot compares
     * greater, then is returned.
     */
    @Override
    protected DataValue accumulate(AggregateValue slot, DataValue value) throws Exception {
        // keep the new value when nothing is set yet or when it compares greater
        slot.setValue((slot.isUnset() ? value : slot.compareTo(value, getComparator()) > 0 ? value : slot).getValue());
        return slot;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }
}
