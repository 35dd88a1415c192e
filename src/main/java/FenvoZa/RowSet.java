package FenvoZa;

/** The rows an operator fetches. */
public interface RowSet extends Iterable<Row> {
}
