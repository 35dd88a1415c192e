package FenvoZa;

/** The values of one group. */
public interface ValueGroup {
    void add(DataValue value);
}
