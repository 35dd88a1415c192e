package FenvoZa;

/** Rows in arrival order, at most maxRows of them (the later ones are dropped). */
public class BoundedRowCollection<K, V> extends RowList<K, V> {
    private final int maxRows;

    public BoundedRowCollection(EvalContext context, int maxRows) {
        super(context);
        this.maxRows = maxRows;
    }

    @Override
    public void put(K key, V value) throws Exception {
        if (rows.size() < maxRows) {
            super.put(key, value);
        }
    }
}
