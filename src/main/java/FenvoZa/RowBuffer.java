package FenvoZa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rows kept in memory (DiskRowBuffer spills them to a file). */
public class RowBuffer implements Iterable<Object[]> {
    private final List<Object[]> memory = new ArrayList<>();

    public void add(Object[] row) throws IOException {
        memory.add(row);
    }

    public int size() {
        return memory.size();
    }

    @Override
    public Iterator<Object[]> iterator() {
        return memory.iterator();
    }

    /** Drops the rows. */
    public void close() throws IOException {
        memory.clear();
    }
}
