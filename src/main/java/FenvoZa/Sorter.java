package FenvoZa;

/** Takes rows ([key, value]) and gives them back in the order of their keys. */
public interface Sorter {
    void add(Object[] row) throws Exception;
    Iterable<Object[]> sorted() throws Exception;
    void close() throws Exception;
}
