package FenvoZa;

/** The sorter of a row set spilled because of the RowSetBuffer property (not the session's settings). */
public class AliasSorter implements Sorter {
    private final Sorter sorter;

    public AliasSorter(Sorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public void add(Object[] row) throws Exception {
        sorter.add(row);
    }

    @Override
    public Iterable<Object[]> sorted() throws Exception {
        return sorter.sorted();
    }

    @Override
    public void close() throws Exception {
        sorter.close();
    }
}
