package FenvoZa;

/** A grouping over the rows of a source by one column; createSource makes the accumulator of each input. */
public abstract class AggregateSource {
    private final RowProvider source;
    private final SortColumn groupColumn;

    protected AggregateSource(RowProvider source, SortColumn groupColumn) {
        this.source = source;
        this.groupColumn = groupColumn;
    }

    protected abstract AggregateRowSource createSource(GroupInput input, QueryContext context) throws Exception;

    public RowProvider getSource() {
        return source;
    }

    public SortColumn getGroupColumn() {
        return groupColumn;
    }
}
