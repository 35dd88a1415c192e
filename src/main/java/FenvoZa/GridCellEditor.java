/*
 * Edits property-table cells by building a new delegate editor for each edit, chosen from the
 * row's Property: a password field, an extended editor, a combo box with its own or the default
 * choices, or a text field. Each delegate reports back to this class as an action, focus or
 * value-change listener. commitValue then looks the row up again and passes the property name and
 * the possibly unescaped text to the PairConsumer. Stopping and cancelling only notify the
 * registered CellEditorListeners; the value itself is committed by the delegate events.
 */
package FenvoZa;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class GridCellEditor implements ValueChangeListener, ActionListener, FocusListener, TableCellEditor {

    /**
     * Supplies the row item for a row index and receives mouse events seen by isCellEditable.
     */
    private PropertyTable owner;

    /**
     * Replaced on every getTableCellEditorComponent call and null until the first one, so
     * getCellEditorValue returns null before any edit has started.
     */
    private TableCellEditor currentEditor;
    /**
     * May be null; commitValue then drops edits without notice.
     */
    private PairConsumer changeListener;
    /**
     * Holds only CellEditorListener entries, stored as class/listener pairs.
     */
    private EventListenerList listeners;

    /**
     * Cell editor that picks a password field, a combo box, an extended
     * editor or a plain text field depending on the property in the row.
     * @param tableModel
     */
    public GridCellEditor(PropertyTable tableModel) {
        owner = tableModel;
        listeners = new EventListenerList();
    }

    public void setChangeListener(PairConsumer changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public Object getCellEditorValue() {
        if (currentEditor != null) {
            return currentEditor.getCellEditorValue();
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) anEvent;
            owner.handleMouseEvent(e);
        }

        // Any event makes the cell editable; mouse events are first passed to the owner.
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Notify all listeners that have registered interest for
        // notification on this event type.
        Object[] listeners = this.listeners.getListenerList();
        // getListenerList returns a flat array of alternating class and listener, so the loop
        // steps by two and the listener sits at i + 1.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener) listeners[i + 1]).editingStopped(new ChangeEvent(this));
            }
        }
        // Always reports success; no value is committed here.
        return true;
    }

    @Override
    public void cancelCellEditing() {
        Object[] listeners = this.listeners.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener) listeners[i + 1]).editingCanceled(new ChangeEvent(this));
            }
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        listeners.add(CellEditorListener.class, l);

    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        listeners.remove(CellEditorListener.class, l);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The row is resolved through the owner, so the editor kind is always chosen from the
        // Property object.
        Object item = owner.getRowItem(row);
        if (item instanceof PropertyModel.Property) {
            PropertyModel.Property property = (PropertyModel.Property) item;

            // The order of checks sets priority: a password property that also has choices still
            // gets a password field.
            if (property.isPassword) {
                // Password and extended editors start from the stored value instead of the value
                // the table passed in.
                value = property.storedValue;

                RowPasswordField rv = new RowPasswordField(row);
                rv.addActionListener(this);
                rv.addFocusListener(this);
                currentEditor = new DefaultCellEditor(rv);

            } else if (property.usesExtendedEditor) {
                value = property.storedValue;
                ExtendedValueEditor vv = new ExtendedValueEditor(row);
                vv.addActionListener(this);
                vv.addFocusListener(this);
                currentEditor = vv;

            } else if (property.hasChoices) {
                String[] options = (String[]) property.choices;
                RowComboBox combo = new RowComboBox(row, options);
                combo.addValueChangeListener(this);
                currentEditor = new DefaultCellEditor(combo);
            } else if (property.hasDefaultChoices()) {
                String[] options = PropertyModel.Property.DEFAULT_CHOICES;
                RowComboBox combo = new RowComboBox(row, options);
                combo.addValueChangeListener(this);
                currentEditor = new DefaultCellEditor(combo);
            } else {
                // The flag is true only when the property type is exactly "int".
                IntegerTextField textField = new IntegerTextField(row, "int".equals(property.type));
                textField.addActionListener(this);
                textField.addFocusListener(this);
                currentEditor = new DefaultCellEditor(textField);
            }

            // Returns the delegate's component, initialised with the value, which may have been
            // replaced above.
            return currentEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        // Rows whose item is not a Property get no editor component.
        return null;
    }

    @Override
    public void focusGained(FocusEvent e) {

    }

    @Override
    public void focusLost(FocusEvent e) {
        // Only text and password fields commit on focus loss; the extended editor commits only
        // through its action event, and the combo box through valueChanged.
        if (e.getSource() instanceof IntegerTextField) {
            IntegerTextField jtf = (IntegerTextField) e.getSource();
            commitValue(jtf.row, jtf.getText());
        } else if (e.getSource() instanceof RowPasswordField) {
            RowPasswordField jtf = (RowPasswordField) e.getSource();
            // getPassword yields a char array, which is turned into a String before the commit.
            commitValue(jtf.row, new String(jtf.getPassword()));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() instanceof IntegerTextField) {
            IntegerTextField jtf = (IntegerTextField) e.getSource();
            commitValue(jtf.row, jtf.getText());

        } else if (e.getSource() instanceof RowPasswordField) {
            RowPasswordField jtf = (RowPasswordField) e.getSource();
            commitValue(jtf.row, new String(jtf.getPassword()));

        } else if (e.getSource() instanceof ExtendedValueEditor) {
            ExtendedValueEditor editor = (ExtendedValueEditor) e.getSource();
            commitValue(editor.getRow(), editor.getValue());
        }
    }

    @Override
    public void valueChanged(Object e) {
        if (e instanceof RowComboBox) {
            RowComboBox jcb = (RowComboBox) e;
            commitValue(jcb.row, jcb.getSelectedValue());
        }
    }

    /**
     * Looks the row up again, so a row that no longer holds a Property discards the value.
     */
    private void commitValue(int row, String value) {
        Object item = owner.getRowItem(row);
        if (item instanceof PropertyModel.Property) {
            PropertyModel.Property property = (PropertyModel.Property) item;
            String entry = property.name;
            if (changeListener != null) {
                // Unescapes the text unless isValidPath accepts it and the OS name matches
                // "Windows"; on any other OS every value is unescaped, even a valid path.
                if (!StringEscaper.isValidPath(value) || !Settings.equalsIgnoreCase(Settings.getOsName(), "Windows")) {
                    value = StringEscaper.unescape(value);
                }
                changeListener.accept(entry, value);
            }
        }
    }
}
