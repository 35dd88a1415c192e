package FenvoZa;

/** The source of the records a column node is attached to. */
public interface RecordSource {
}
