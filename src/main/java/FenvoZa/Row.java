package FenvoZa;

/** A result row read by column name. */
public interface Row {
    String get(String name);

    /** How many items the row has by position (none for a row read only by name). */
    default int size() {
        return 0;
    }

    default Object getAt(int index) {
        return getItem(index);
    }

    /** The item at this position. */
    default Object getItem(int index) {
        throw new IndexOutOfBoundsException(index);
    }
}
