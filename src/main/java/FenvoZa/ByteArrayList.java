package FenvoZa;

/**
 * A list of byte arrays
 */
class ByteArrayList extends TypedListBase {
    public byte[] get(int i) {
        // The cast fails if an item is not a byte array.
        return (byte[]) items.get(i);
    }
}
