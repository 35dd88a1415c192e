package FenvoZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A row value: a tuple of values at a column index; getTarget() is the row value it stands for, if any. */
public class TupleValue extends CursorValue implements Iterable<CursorValue> {
    private final List<CursorValue> items = new ArrayList<>();
    private final String name;
    private final SortColumn sortColumn;
    private TupleValue target;
    /**
     * -1 until setIndex is called.
     */
    private int index = -1;

    public TupleValue(String name, SortColumn sortColumn) {
        // No value is stored; getValue builds the list from the items on every call.
        super(null);
        this.name = name;
        this.sortColumn = sortColumn;
    }

    public void add(CursorValue item) {
        items.add(item);
    }

    public void setTarget(TupleValue target) {
        this.target = target;
    }

    public TupleValue getTarget() {
        return target;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Object getValue() {
        List<Object> values = new ArrayList<>();
        for (CursorValue v : items) {
            // A null item gives a null entry, so the list length always equals the item count.
            values.add(v == null ? null : v.getValue());
        }
        return values;
    }

    @Override
    public Iterator<CursorValue> iterator() {
        return items.iterator();
    }

    /** Compares the tuples value by value (text ignoring case when the context says so); a plain value is a 1-tuple. */
    @SuppressWarnings("unchecked")
    public int compareTo(CursorValue other, FullContext context) {
        List<Object> a = (List<Object>) getValue();
        List<Object> b = other instanceof TupleValue ? (List<Object>) other.getValue()
                : other == null ? List.of() : java.util.Collections.singletonList(other.getValue());
        for (int k = 0; k < Math.min(a.size(), b.size()); k++) {
            Object x = a.get(k), y = b.get(k);
            // Nulls sort first: null against a value gives -1, and two nulls give 0. Mixed types
            // fall back to text, so Integer 10 against Long 9 compares "10" with "9" and comes
            // first.
            int c = x == null || y == null ? (x == null ? 0 : 1) - (y == null ? 0 : 1)
                    : x instanceof String && y instanceof String && context != null && context.isCaseInsensitive()
                    ? ((String) x).compareToIgnoreCase((String) y)
                    : x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable<Object>) x).compareTo(y)
                    : x.toString().compareTo(y.toString());
            if (c != 0) {
                return c;
            }
        }
        // With an equal prefix the shorter tuple comes first: (1) before (1, 2).
        return a.size() - b.size();
    }
}
