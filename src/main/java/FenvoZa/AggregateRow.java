package FenvoZa;

import java.util.ArrayList;

/** The items of a group's row as an aggregate builds them. */
public class AggregateRow extends ArrayList<Object> implements DataValue, Row {
    public Object lastValue() {
        return get(size() - 1);
    }

    @Override
    public boolean isNull() {
        return isEmpty();
    }

    @Override
    public Object getValue() {
        return this;
    }

    @Override
    public Object getItem(int index) {
        return get(index);
    }

    /** Items have no names. */
    @Override
    public String get(String name) {
        return null;
    }
}
