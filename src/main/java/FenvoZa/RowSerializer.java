package FenvoZa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Writes rows to a spill stream and reads them back (the values must be serializable). */
public class RowSerializer {
    private int written;

    public void write(ObjectOutputStream out, Object[] row) throws IOException {
        out.writeUnshared(row);
        if (++written % 1000 == 0) {
            out.reset();
        }
    }

    public Object[] read(ObjectInputStream in) throws IOException {
        try {
            return (Object[]) in.readUnshared();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
