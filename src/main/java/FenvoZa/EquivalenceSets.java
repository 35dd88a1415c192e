package FenvoZa;

import java.util.ArrayList;
import java.util.HashSet;

/** Sets of columns known to hold equal values (joined by = in the criteria). */
public class EquivalenceSets extends ArrayList<HashSet<FieldRef>> {
    public void link(FieldRef a, FieldRef b) {
        for (HashSet<FieldRef> s : this) {
            if (s.contains(a) || s.contains(b)) {
                s.add(a);
                s.add(b);
                return;
            }
        }
        HashSet<FieldRef> s = new HashSet<>();
        s.add(a);
        s.add(b);
        add(s);
    }

    /** Merges the sets that share a column and drops those of one column. */
    public void consolidate() {
        for (int i = 0; i < size(); i++) {
            for (int j = size() - 1; j > i; j--) {
                if (get(j).stream().anyMatch(get(i)::contains)) {
                    get(i).addAll(remove(j));
                    j = size();
                }
            }
        }
        removeIf(s -> s.size() < 2);
    }

    /** The set holding a column, or null. */
    public HashSet<FieldRef> find(FieldRef f) {
        return stream().filter(s -> s.contains(f)).findFirst().orElse(null);
    }
}
