/*
 * A text field used as a Swing table cell editor for file or folder paths, keeping editor
 * listeners in the component's inherited listenerList. The table hands it the cell value, which is
 * remembered so that a cancel can restore it. A double click opens a file chooser, and the chosen
 * path replaces the text and fires an action event. stopCellEditing always accepts, and
 * getCellEditorValue returns the current text.
 */
package FenvoZa;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/** The editor of a file or folder property: typed in, or chosen in a file dialog on a double click. */
class ExtendedValueEditor extends JTextField implements TableCellEditor {
    /**
     * The row given at construction; the row passed to getTableCellEditorComponent does not change
     * it.
     */
    private int row;
    /**
     * The cell value when editing began, restored by cancelCellEditing.
     */
    private String initial = "";

    public ExtendedValueEditor(int row) {
        this.row = row;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2)
                    return;
                // The chooser starts at the path already typed.
                JFileChooser chooser = new JFileChooser(getText());
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                if (chooser.showOpenDialog(ExtendedValueEditor.this) == JFileChooser.APPROVE_OPTION) {
                    setText(chooser.getSelectedFile().getPath());
                    // Notifies the field's action listeners as Enter would.
                    postActionEvent();
                }
            }
        });
    }

    public int getRow() {
        return row;
    }

    public String getValue() {
        return getText();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null cell value shows as an empty field.
        initial = value == null ? "" : value.toString();
        setText(initial);
        return this;
    }

    @Override
    public Object getCellEditorValue() {
        return getText();
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Nothing is checked: every listener is told editing stopped, and the call reports
        // success.
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
            l.editingStopped(new ChangeEvent(this));
        return true;
    }

    @Override
    public void cancelCellEditing() {
        setText(initial);
        for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class))
            l.editingCanceled(new ChangeEvent(this));
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        // Editor listeners are stored under their own class key, apart from the field's other
        // listeners.
        listenerList.add(CellEditorListener.class, l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
}
