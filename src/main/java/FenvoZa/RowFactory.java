package FenvoZa;

/** Makes the stored form of a row set's entry: [key, value]. */
public class RowFactory {
    public Object[] create(Object key, Object value) {
        return new Object[] {key, value};
    }
}
