package FenvoZa;

import java.util.Map;

/** A field grouped by a function of two arguments (a percentile's value and fraction). */
public class GroupField extends ColumnInfo {
    private final Object first, second;

    public GroupField(String name, String typeName, Object first, Object second, Map<?, ?> attributes) {
        super(name, typeName, 0, false, true, 2, attributes);
        this.first = first;
        this.second = second;
    }

    public Object getFirstArgument() {
        return first;
    }

    public Object getSecondArgument() {
        return second;
    }
}
