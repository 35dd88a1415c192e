package FenvoZa;

import java.util.Comparator;

/** The running value of an aggregate in one group (unset until the first value). */
public class AggregateValue implements DataValue {
    private Object value;
    private boolean set;

    public boolean isUnset() {
        return !set;
    }

    public void setValue(Object value) {
        this.value = value;
        set = true;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    public int compareTo(DataValue other, Comparator<Object> comparator) {
        return comparator.compare(value, other.getValue());
    }
}
