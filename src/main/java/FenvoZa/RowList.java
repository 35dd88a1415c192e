/*
 * Stores values in insertion order and ignores keys, so duplicate keys keep every value.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** Rows in arrival order, all in memory. */
public class RowList<K, V> implements RowCollection<K, V> {
    protected final List<V> rows = new ArrayList<>();
    protected final EvalContext context;

    /**
     * Keeps the context for subclasses; this class itself never reads it.
     */
    public RowList(EvalContext context) {
        this.context = context;
    }

    @Override
    public void put(K key, V value) throws Exception {
        rows.add(value);
    }

    @Override
    public Iterable<V> values() {
        return rows;
    }

    @Override
    public void clear() {
        rows.clear();
    }
}
