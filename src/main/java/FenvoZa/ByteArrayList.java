package FenvoZa;

/**
 * A list of byte arrays
 */
class ByteArrayList extends ebb {
    public byte[] get(int i) {
        return (byte[]) a.get(i);
    }
}
