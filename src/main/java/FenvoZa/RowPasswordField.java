/*
 * A password field tagged with the index of its row.
 */
package FenvoZa;

import javax.swing.JPasswordField;

class RowPasswordField extends JPasswordField {
    public int row;

    public RowPasswordField(int row) {
        this.row = row;
    }
}
