/*
 * A DataValue over a list of values; an empty list counts as null.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A tuple of values. */
public class ArrayValue implements DataValue {
    private final List<DataValue> items;

    public ArrayValue(List<DataValue> items) {
        // The list is copied so that later changes to the caller's list do not show here.
        this.items = new ArrayList<>(items);
    }

    public DataValue get(int index) {
        return items.get(index);
    }

    @Override
    public boolean isNull() {
        return items.isEmpty();
    }

    @Override
    public Object getValue() {
        return items;
    }
}
