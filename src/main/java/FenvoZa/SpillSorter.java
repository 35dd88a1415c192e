package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts rows ([key, value]) by key (GroupKey order under the context; other keys keep their order), keeping the first
 * memoryRows in memory and spilling the rest to a file (encrypted under a random key when asked).
 */
public class SpillSorter implements Sorter {
    private final QueryContext context;
    private final DiskRowBuffer buffer;

    public SpillSorter(QueryContext context, String path, int memoryRows, boolean encrypted, ColumnNames names)
            throws Exception {
        this.context = context;
        buffer = new DiskRowBuffer(new RowSerializer(),
                new BufferFile(path, encrypted ? Diagnostics.randomBytes(32) : null), memoryRows);
    }

    @Override
    public void add(Object[] row) throws Exception {
        buffer.add(row);
    }

    @Override
    public Iterable<Object[]> sorted() {
        List<Object[]> rows = new ArrayList<>();
        buffer.forEach(rows::add);
        rows.sort((a, b) -> a[0] instanceof GroupKey && b[0] instanceof GroupKey
                ? ((GroupKey) a[0]).compareTo((GroupKey) b[0], context) : 0);
        return rows;
    }

    @Override
    public void close() throws Exception {
        buffer.close();
    }
}
