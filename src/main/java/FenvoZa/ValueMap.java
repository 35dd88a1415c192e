/*
 * Map from column keys to values that merges a second value for the same key into the first
 * instead of replacing it. Static helpers pick the non-null side to drive a merge or combine.
 */
package FenvoZa;

import java.util.HashMap;

class ValueMap extends HashMap<ColumnKey, Value> {

    public static Value merge(Value left, Value right, Propagation ctx, FieldMetadataCache cache) throws Exception {
        if (left != null)
            return left.mergeWith(right, ctx, cache);
        // With left null, right merges with null; both null give null.
        if (right != null)
            return right.mergeWith(left, ctx, cache);
        return null;
    }

    public static Value combine(Value left, Value right, Propagation ctx, FieldMetadataCache cache) throws Exception {
        if (left != null)
            return left.combineWith(right, ctx, cache);
        if (right != null)
            return right.combineWith(null, ctx, cache);
        return null;
    }

    public void addValue(ColumnKey key, Value value, FieldMetadataCache cache) throws Exception {
        if (value == null)
            return;
        Value existing = containsKey(key) ? get(key) : null;
        if (existing == null) {
            put(key, value);
            return;
        }
        Value merged = merge(existing, value, Propagation.ValuePropagation, cache);
        // A null merge result leaves the existing value in place.
        if (merged != null)
            put(key, merged);
    }

    public Value resolve(ColumnKey key, int col, Propagation ctx, FieldMetadataCache cache) throws Exception {
        Value v = containsKey(key) ? get(key) : null;
        Value r = (v == null) ? null : v.mergeWith(null, ctx, cache);
        if (r != null)
            r = r.applyPropagation(ctx);
        // Binding happens only for a non-negative column; a missing key yields null.
        if (r != null && col >= 0)
            r.bindKey(key, col);
        return r;
    }
}
