package FenvoZa;

/**
 * A column node of a query: its data (the text it is made from), the node above it and the source it is attached to.
 */
public abstract class ColumnBase {
	private final String data;
	private final SortColumn parent;
	private RecordSource source;

	public ColumnBase(String data, SortColumn parent) {
		this.data = data;
		this.parent = parent;
	}

	public void attach(RecordSource source) {
		this.source = source;
	}

	public RecordSource getSource() {
		return source;
	}

	public String getData() {
		return data;
	}

	public SortColumn getParent() {
		return parent;
	}

	/** The type name (string, integer, decimal...). */
	public abstract String getColumnType();

	public abstract String getColumnLabel();
}
