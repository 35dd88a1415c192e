package FenvoZa;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The values a column may have (from = and IN): AND intersects the sets, OR joins them; null means any value. */
public class Value {
    private final Set<Object> values = new LinkedHashSet<>();
    private ColumnKey key;
    private int column = -1;

    public Value(Collection<?> values) {
        for (Object v : values) {
            this.values.add(v instanceof Number && !(v instanceof BigDecimal)
                    ? new BigDecimal(v.toString()).stripTrailingZeros()
                    : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v);
        }
    }

    public Set<Object> getValues() {
        return values;
    }

    public ColumnKey getKey() {
        return key;
    }

    public int getColumn() {
        return column;
    }

    /** Both constraints at once (AND): the values in both; with null, a copy of this one. */
    public Value mergeWith(Value other, Propagation ctx, FieldMetadataCache cache) throws Exception {
        Value out = new Value(values);
        if (other != null) {
            out.values.retainAll(other.values);
        }
        return out;
    }

    /** Either constraint (OR): the values of both; with null (any value) no constraint. */
    public Value combineWith(Value other, Propagation ctx, FieldMetadataCache cache) {
        if (other == null) {
            return null;
        }
        Value out = new Value(values);
        out.values.addAll(other.values);
        return out;
    }

    public Value applyPropagation(Propagation ctx) {
        return ctx == Propagation.ValuePropagation ? this : null;
    }

    /** The column (its key and its index in the row) these values are for. */
    public void bindKey(ColumnKey key, int col) {
        this.key = key;
        this.column = col;
    }
}
