/*
 * Adds nothing to DefaultTreeSelectionModel except a public getter for its inherited protected
 * row-selection list model.
 */
package FenvoZa;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionAdapter extends DefaultTreeSelectionModel {
    public TreeSelectionAdapter() {
    }

    public ListSelectionModel getRowSelectionModel() {
        return listSelectionModel;
    }
}
