package FenvoZa;

/** NodeList under another name. */
public class SqlList<E> extends NodeList<E> {
    public SqlList() {
    }

    public SqlList(int capacity) {
        ensureCapacity(capacity);
    }
}
