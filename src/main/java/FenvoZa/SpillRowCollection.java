/*
 * Stores keyed rows by passing each row the factory builds to a Sorter. Values are read back in
 * sorted order from index 1 of each stored row.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A row set kept by a Sorter (which spills to disk), at most maxRows rows (no limit when maxRows <= 0). */
public class SpillRowCollection implements RowCollection<RowKey, RowValue> {
    private final RowFactory factory;
    private final Sorter sorter;
    private final int maxRows;
    private int size;

    public SpillRowCollection(RowFactory factory, Sorter sorter, int maxRows) {
        this.factory = factory;
        this.sorter = sorter;
        this.maxRows = maxRows;
    }

    @Override
    public void put(RowKey key, RowValue value) throws Exception {
        // Once maxRows rows are stored, further rows are dropped without an error. size counts
        // only the rows that were accepted.
        if (maxRows <= 0 || size < maxRows) {
            sorter.add(factory.create(key, value));
            size++;
        }
    }

    @Override
    public Iterable<RowValue> values() throws Exception {
        List<RowValue> out = new ArrayList<>();
        for (Object[] r : sorter.sorted()) {
            // Assumes the factory places the value at index 1, matching the Sorter's [key, value]
            // layout.
            out.add((RowValue) r[1]);
        }
        return out;
    }

    @Override
    public void clear() throws Exception {
        // Resets size so that the row limit counts from zero again after clearing.
        sorter.close();
        size = 0;
    }
}
