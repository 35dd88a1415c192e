package FenvoZa;

/** The session of a paged read: newRow() is the output row being filled, commitRow() adds it to the rows. */
public class Session extends OperationContext {
    private final boolean online;
    private DataRecord record;

    public Session(MarketoContext connection, boolean online) {
        super(connection, new PropertyBag(), null);
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Returns the context's output bag itself, not a copy; fill it, then call commitRow.
     */
    public PropertyBag newRow() {
        return output;
    }

    public void commitRow() {
        commit();
    }

    /** The output row as a bulk export fills it, by the CSV header's column indexes. */
    public DataRecord getRecord() {
        // Made on first use and kept, so every later call returns the same record for this
        // session.
        if (record == null) {
            record = new DataRecord(this);
        }
        return record;
    }
}
