package FenvoZa;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

/** A combo box of the listed values of the property in a row. */
class RowComboBox extends JComboBox<String> {
    public int row;

    public RowComboBox(int row, String[] choices) {
        super(choices);
        this.row = row;
    }

    public void addValueChangeListener(ValueChangeListener l) {
        addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED)
                l.valueChanged(this);
        });
    }

    public String getSelectedValue() {
        return (String) getSelectedItem();
    }
}
