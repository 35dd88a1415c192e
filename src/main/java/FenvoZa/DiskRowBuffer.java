/*
 * Keeps rows in the in-memory RowBuffer until memoryRows are held, then serializes each later row
 * to the BufferFile. Iteration replays the memory rows first and then reads the file from its
 * start. size counts both stores, and close drops the rows and deletes the file.
 */
package FenvoZa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

/** Rows kept in memory up to memoryRows; the rest go to a BufferFile and are read back on each iteration. */
public class DiskRowBuffer extends RowBuffer {
    private final RowSerializer serializer;
    private final BufferFile file;
    private final int memoryRows;
    private ObjectOutputStream out;
    /**
     * The number of rows written to the file; size adds it to the in-memory count.
     */
    private int spilled;

    public DiskRowBuffer(RowSerializer serializer, BufferFile file, int memoryRows) {
        this.serializer = serializer;
        this.file = file;
        this.memoryRows = memoryRows;
    }

    @Override
    public void add(Object[] row) throws IOException {
        // Once the file is open, every later row goes to it even if memory had room, so memory
        // rows always come before file rows.
        if (out == null && super.size() < memoryRows) {
            super.add(row);
            return;
        }
        // The file is opened on the first row past the limit; with memoryRows 0 that is the very
        // first row.
        if (out == null) {
            out = new ObjectOutputStream(new BufferedOutputStream(file.openOutput()));
        }
        serializer.write(out, row);
        spilled++;
    }

    public boolean isOnDisk() {
        return out != null;
    }

    @Override
    public int size() {
        return super.size() + spilled;
    }

    @Override
    public Iterator<Object[]> iterator() {
        Iterator<Object[]> memory = super.iterator();
        if (out == null) {
            return memory;
        }
        try {
            // Flushing moves buffered rows into the file before a reader opens it; otherwise the
            // reader could reach the end too early.
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(file.openInput()));
            return new Iterator<Object[]>() {
                int read;

                @Override
                public boolean hasNext() {
                    // read counts the rows taken from the file, so hasNext stops at spilled and
                    // never reads past the last row.
                    return memory.hasNext() || read < spilled;
                }

                @Override
                public Object[] next() {
                    if (memory.hasNext()) {
                        return memory.next();
                    }
                    try {
                        Object[] r = serializer.read(in);
                        // The reader is closed as soon as the last spilled row has been read.
                        if (++read == spilled) {
                            in.close();
                        }
                        return r;
                    } catch (IOException e) {
                        // The IOException is wrapped as unchecked because Iterator.next cannot
                        // throw checked exceptions.
                        throw new UncheckedIOException(e);
                    }
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops the rows and deletes the file. */
    @Override
    public void close() throws IOException {
        super.close();
        if (out != null) {
            out.close();
        }
        file.delete();
    }
}
