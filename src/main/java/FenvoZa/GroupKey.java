package FenvoZa;

/** A sort key value with its direction: NULL first in ascending order. */
public class GroupKey {
    private final Object value;
    private final boolean descending;

    public GroupKey(Object value, boolean descending) {
        this.value = value;
        this.descending = descending;
    }

    public Object getValue() {
        return value;
    }

    public int compareTo(GroupKey other, EvalContext context) {
        Object b = other.value;
        int c = value == null ? (b == null ? 0 : -1) : b == null ? 1 : OperatorExpression.compare(value, b);
        return descending ? -c : c;
    }
}
