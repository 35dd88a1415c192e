package FenvoZa;

public class LimitOperator extends ValueOperator {
    public LimitOperator(OperatorNode parent, FieldDef field, QueryContext ctx) {
        super(parent, field, ctx);
    }

    @Override
    protected DataValue accumulate(AggregateValue dg, DataValue val) throws Exception {
        // keep the new value when nothing is set yet or when it compares greater
        dg.setValue((dg.isUnset() ? val : dg.compareTo(val, getComparator()) > 0 ? val : dg).getValue());
        return dg;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }
}
