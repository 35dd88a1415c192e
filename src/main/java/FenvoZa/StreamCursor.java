package FenvoZa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Rows read in batches of a size; wrap reads the rest of the same rows in batches of another size. */
public class StreamCursor {
    private final int batch;
    private final Iterator<Row> rows;

    public StreamCursor(int batch, Iterator<Row> rows) {
        this.batch = batch;
        this.rows = rows;
    }

    public int getBatch() {
        return batch;
    }

    /** The next batch of rows (none at the end). */
    public RowSet next() {
        List<Row> out = new ArrayList<>();
        while (out.size() < batch && rows.hasNext()) {
            out.add(rows.next());
        }
        return out::iterator;
    }

    public static StreamCursor wrap(int batch, StreamCursor cursor) {
        return new StreamCursor(batch, cursor.rows);
    }
}
