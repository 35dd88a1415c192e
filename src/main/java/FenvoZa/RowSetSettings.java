package FenvoZa;

/**
 * How a query keeps its rows: on disk or not (encrypted, under a path, with the first rows kept in memory), in groups,
 * and whether the thread count adapts to the time per row.
 */
public class RowSetSettings {
    public static final RowSetSettings DEFAULT = new RowSetSettings(false, true, null, 100, false, false);

    private final boolean diskBuffered, encrypted, grouped, adaptiveThreads;
    private final String bufferPath;
    private final int memoryRows;

    public RowSetSettings(boolean diskBuffered, boolean encrypted, String bufferPath, int memoryRows, boolean grouped,
            boolean adaptiveThreads) {
        this.diskBuffered = diskBuffered;
        this.encrypted = encrypted;
        this.bufferPath = bufferPath;
        this.memoryRows = memoryRows;
        this.grouped = grouped;
        this.adaptiveThreads = adaptiveThreads;
    }

    public boolean isDiskBuffered() {
        return diskBuffered;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    /** The directory of the spill files (null: the system's temporary directory). */
    public String getBufferPath() {
        return bufferPath;
    }

    public int getMemoryRows() {
        return memoryRows;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isAdaptiveThreads() {
        return adaptiveThreads;
    }
}
