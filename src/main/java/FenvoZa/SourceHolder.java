package FenvoZa;

/** A node that reads its records from a source. */
public interface SourceHolder {
	RecordSource getSource();
}
