package FenvoZa;

import java.util.TreeMap;

/** Groups of values by key, in key order. */
public class MapValue extends TreeMap<GroupKey, ValueGroup> implements DataValue {
    public MapValue(QueryContext context) {
        super((a, b) -> a.compareTo(b, context));
    }

    @Override
    public boolean isNull() {
        return isEmpty();
    }

    @Override
    public Object getValue() {
        return this;
    }
}
