package FenvoZa;

/** A record of values by name: the result of one written row, or the parameters of a procedure a write runs. */
public class ResultRecord extends PropertyBag {
    /**
     * False until setModified is called.
     */
    private boolean modified;

    /** Marks the record as the result of a row the write changed. */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }
}
