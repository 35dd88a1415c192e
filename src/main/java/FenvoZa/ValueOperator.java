package FenvoZa;

import java.util.Comparator;

/** An aggregate over the values of a field: accumulate folds each value into the group's AggregateValue. */
public abstract class ValueOperator {
    protected final OperatorNode parent;
    protected final FieldDef field;
    protected final QueryContext context;

    protected ValueOperator(OperatorNode parent, FieldDef field, QueryContext context) {
        this.parent = parent;
        this.field = field;
        this.context = context;
    }

    protected abstract DataValue accumulate(AggregateValue slot, DataValue value) throws Exception;

    public abstract boolean isAggregate();

    /** SQL order of values (numbers by value, dates by time, text as text). */
    protected Comparator<Object> getComparator() {
        return OperatorExpression::compare;
    }
}
