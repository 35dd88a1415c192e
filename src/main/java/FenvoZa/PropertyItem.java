package FenvoZa;

import javax.swing.tree.DefaultMutableTreeNode;

/** A row of the property grid: a node of its tree, shown by its label. */
class PropertyItem extends DefaultMutableTreeNode {
    public String description;

    PropertyItem(String label, String description) {
        super(label);
        this.description = description;
    }

    static class ReadOnly extends PropertyItem {
        ReadOnly(String label, String description) {
            super(label, description);
        }
    }

    static class Editable extends PropertyItem {
        Editable(String label, String description) {
            super(label, description);
        }
    }
}
