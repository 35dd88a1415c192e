/*
 * Processing node that reads slot values straight from a row's items.
 */
package FenvoZa;

public class RowNodeCursor extends ProcessingNode {

	public RowNodeCursor(TreeNode parent, FieldDef field, QueryContext context) {
		super(parent, field, context, true);
	}

	@Override
	protected ValueSlot createSlot(Row row, int colNumber, boolean cacheOnReset) {
		ValueSlot info;
		// A column past the row's end yields an EmptySlot instead of reading the row.
		if (row.size() <= colNumber) {
			info = new EmptySlot();
		} else {
			info = (ValueSlot) row.getItem(colNumber);
		}
		return info;
	}
}
