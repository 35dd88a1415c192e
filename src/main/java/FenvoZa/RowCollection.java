package FenvoZa;

/** The rows of a query's row set, each stored under its key. */
public interface RowCollection<K, V> {
    void put(K key, V value) throws Exception;
    Iterable<V> values() throws Exception;
    void clear() throws Exception;
}
