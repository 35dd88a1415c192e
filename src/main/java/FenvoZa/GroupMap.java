package FenvoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Values kept in the order of their GroupKey keys; values under equal keys stay in the order they were put. */
public class GroupMap<K, V> implements RowCollection<K, V> {
    private final TreeMap<K, List<V>> map;

    public GroupMap(EvalContext context) {
        map = new TreeMap<>((a, b) -> ((GroupKey) a).compareTo((GroupKey) b, context));
    }

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Iterable<V> values() {
        List<V> out = new ArrayList<>();
        map.values().forEach(out::addAll);
        return out;
    }

    public void clear() {
        map.clear();
    }
}
