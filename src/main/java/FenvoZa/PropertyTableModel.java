/*
 * Adapts a property source to a two-column Swing table with a name column and a value column. The
 * row count comes from the row table, while items and values are read from and written to the
 * source by row index. Each editability check also acts as a selection notice, reporting the row's
 * editable flag and description to an optional listener.
 */
package FenvoZa;

import javax.swing.table.AbstractTableModel;

/**
 * A table model with a property name column and a property value column.
 *
 */
class PropertyTableModel extends AbstractTableModel {
    private PropertySource source;
    private PropertyTable rows;
    private EditListener listener;

    public PropertyTableModel(PropertySource source, PropertyTable rows) {
        this.source = source;
        this.rows = rows;
    }

    /**
     * The listener is optional, so a model with no listener set still answers editability checks.
     */
    public void setEditListener(EditListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount() {
        return rows.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Property Name";
        } else {
            return "Property Value";
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return PropertyItem.class;
        } else {
            return GridCellEditor.class;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Items of neither known kind stay read-only with an empty description, but the listener
        // is still told.
        boolean editable = false;
        String description = "";

        Object obj = source.getItem(rowIndex);
        // A missing item returns at once, so no notice reaches the listener for that row.
        if (obj == null) {
            return false;
        } else if (obj instanceof PropertyItem.ReadOnly) {
            editable = false;
            description = ((PropertyItem.ReadOnly) obj).description;
        } else if (obj instanceof PropertyItem.Editable) {
            editable = true;
            description = ((PropertyItem.Editable) obj).description;
        }

        // inform the listener of the row
        if (listener != null)
            listener.selectionChanged(editable, description);

        if (editable) {
            // Even editable rows allow edits only in the value column.
            return columnIndex == 1;
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // The name column always yields null here.
            return source.getValue(rowIndex);
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            // Edits aimed at column 0 are dropped.
            source.setValue(rowIndex, value);
        }
    }
}
