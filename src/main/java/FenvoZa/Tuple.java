package FenvoZa;

/** A record on its way to a row. */
public class Tuple {
    private final RowData row;

    public Tuple(RowData row) {
        this.row = row;
    }

    public RowData getRow() {
        return row;
    }
}
