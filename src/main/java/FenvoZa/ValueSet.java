package FenvoZa;

import java.util.LinkedHashSet;
import java.util.Set;

/** The distinct values of a column, in the order they first came. */
public class ValueSet implements DataValue {
    private final Set<DataValue> values = new LinkedHashSet<>();
    private final int type;

    public ValueSet(int type, QuerySession session) {
        this.type = type;
    }

    /** True when the value is new. */
    public boolean add(ScalarValue value) {
        return values.add(value);
    }

    public int size() {
        return values.size();
    }

    public Iterable<DataValue> keySet() {
        return values;
    }

    @Override
    public boolean isNull() {
        return values.isEmpty();
    }

    @Override
    public Object getValue() {
        return values;
    }
}
