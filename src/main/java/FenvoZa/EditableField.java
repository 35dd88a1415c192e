/*
 * Column backed by a RecordSource, which is attached during construction and kept for getSource;
 * its column info exposes the current data as both value fields.
 */
package FenvoZa;

/**
 * Represents a single column of data.
 */
public abstract class EditableField extends ColumnBase
		implements
			SortColumn,
			SourceHolder
{
	RecordSource	source;

	public EditableField(String comment, SortColumn parent, RecordSource source) {
		super(comment, parent);
		attach(source);
		this.source = source;
	}

	protected ColumnInfo createColumnInfo(int id, int ignored) {
		String data = getData();
		// Null data becomes an empty string.
		if (data == null)
			data = "";
		return new ColumnInfo(id, "", "", data, data,
				getColumnType(), getColumnLabel(), 16, 0, 1, 0, 0, false, false,
				false, true, true, false, false, null, null, null);

	}

	public RecordSource getSource() {
		return source;
	}

}
