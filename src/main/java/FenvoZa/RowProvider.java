package FenvoZa;

/** The rows a grouping source reads. */
public interface RowProvider {
}
