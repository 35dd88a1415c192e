/*
 * Paints tree rows by looking up each row index in the TreeRowSource. Group header rows get a flat
 * light grey, and other rows get the table selection colours.
 */
package FenvoZa;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class GroupTreeCellRenderer extends DefaultTreeCellRenderer {
	public TreeRowSource model;

	GroupTreeCellRenderer(TreeRowSource model) {
		this.model = model;
	}
	@Override
	public Component getTreeCellRendererComponent(
			JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if(model.getRowItem(row) instanceof TreeItems.GroupHeader)
		{
			setTextSelectionColor(tree.getForeground());
			setTextNonSelectionColor(tree.getForeground());
			setBackgroundSelectionColor(new Color(245, 245, 245));
			setBackgroundNonSelectionColor(new Color(245, 245, 245));
		}else
		{
			// Every colour is reset on each call because this one renderer instance paints all
			// rows; otherwise a header's grey would carry over to later rows.
			setTextNonSelectionColor(tree.getForeground());
			setBackgroundNonSelectionColor(tree.getBackground());
			setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
			setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
		}
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
