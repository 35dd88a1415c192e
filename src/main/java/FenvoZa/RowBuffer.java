package FenvoZa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows kept in memory, or (RowSetBuffer=Disk) written to a temporary file and read back on each iteration.
 * The values must be serializable (strings, numbers, dates, booleans).
 */
public class RowBuffer implements Iterable<Object[]> {
    private final List<Object[]> memory = new ArrayList<>();
    private File file;
    private ObjectOutputStream out;
    private int size;

    public RowBuffer(boolean disk) throws IOException {
        if (disk) {
            file = File.createTempFile("rowset", ".buf");
            file.deleteOnExit();
            out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath())));
        }
    }

    public boolean isOnDisk() {
        return file != null;
    }

    public void add(Object[] row) throws IOException {
        if (out == null) {
            memory.add(row);
        } else {
            out.writeUnshared(row);
            if (++size % 1000 == 0) {
                out.reset();
            }
            return;
        }
        size++;
    }

    public int size() {
        return size;
    }

    @Override
    public Iterator<Object[]> iterator() {
        if (file == null || size == 0) {
            return memory.iterator();
        }
        try {
            out.flush();
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())));
            return new Iterator<Object[]>() {
                int read;

                @Override
                public boolean hasNext() {
                    return read < size;
                }

                @Override
                public Object[] next() {
                    try {
                        Object[] r = (Object[]) in.readUnshared();
                        if (++read == size) {
                            in.close();
                        }
                        return r;
                    } catch (IOException | ClassNotFoundException e) {
                        throw new UncheckedIOException(new IOException(e));
                    }
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Drops the rows and deletes the file. */
    public void close() throws IOException {
        memory.clear();
        if (file != null) {
            out.close();
            Files.deleteIfExists(file.toPath());
        }
    }
}
