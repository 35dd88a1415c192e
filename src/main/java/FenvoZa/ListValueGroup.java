/*
 * Collects a group's raw values in arrival order, skipping values whose isNull is true unless
 * keepNulls is set; getValues returns the live list.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** The values of one group in arrival order (NULLs kept or not). */
public class ListValueGroup implements ValueGroup {
    private final List<Object> values;
    private final boolean keepNulls;
    private final GroupKey key;

    public ListValueGroup(int capacity, boolean keepNulls, GroupKey key) {
        // Capacity only presizes the list; more values still fit.
        values = new ArrayList<>(capacity);
        this.keepNulls = keepNulls;
        this.key = key;
    }

    @Override
    public void add(DataValue value) {
        if (keepNulls || !value.isNull()) {
            values.add(value.getValue());
        }
    }

    public List<Object> getValues() {
        return values;
    }

    public GroupKey getKey() {
        return key;
    }
}
