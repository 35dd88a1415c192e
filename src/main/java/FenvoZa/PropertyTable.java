/*
 * Shows a JTree of PropertyModel nodes as the rows of a JTable: the row count and row items come
 * from the tree's visible rows, and the tree itself paints column 0, shifted to the row being
 * drawn. Values live in each PropertyModel.Property's storedValue and are read and written by row
 * through PropertySource. Expanding or collapsing the tree reloads the table, and the table's row
 * selection is copied onto the tree.
 */
package FenvoZa;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The property grid: a tree-table whose first column is the tree of categories and properties, and whose
 * second column edits the values with GridCellEditor.
 */
class PropertyTable extends JTable implements PropertySource, TreeRowSource {
    private Tree tree;
    /**
     * Stops the copy of the table selection to the tree from re-entering the listener while the
     * tree's selection changes.
     */
    private boolean syncing;

    /** Edited values are stored in the model's properties and handed to the listener as (name, value). */
    public PropertyTable(PropertyModel model, PairConsumer changeListener) {
        tree = new Tree(model);
        setModel(new PropertyTableModel(this, this));
        setRowHeight(20);
        GridCellEditor editor = new GridCellEditor(this);
        editor.setChangeListener(changeListener);
        setDefaultEditor(GridCellEditor.class, editor);
        // The tree renders cells of class PropertyItem.
        setDefaultRenderer(PropertyItem.class, tree);
        TreeSelectionAdapter selection = new TreeSelectionAdapter();
        tree.setSelectionModel(selection);
        // The table takes its row selection model from the adapter installed on the tree, so both
        // use one selection.
        setSelectionModel(selection.getRowSelectionModel());
        selection.getRowSelectionModel().addListSelectionListener(e -> {
            if (!syncing && getSelectedRow() >= 0) {
                syncing = true;
                tree.setSelectionRow(getSelectedRow());
                syncing = false;
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                handleMouseEvent(e);
            }
        });
    }

    public PropertyTableModel getPropertyModel() {
        return (PropertyTableModel) getModel();
    }

    @Override
    public int getRowCount() {
        // Answers 0 while tree is still unset, so calls made before the constructor assigns it do
        // not fail.
        return tree == null ? 0 : tree.getRowCount();
    }

    public Object getRowItem(int row) {
        TreePath path = tree == null ? null : tree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    public Object getItem(int row) {
        return getRowItem(row);
    }

    public Object getValue(int row) {
        Object item = getRowItem(row);
        return item instanceof PropertyModel.Property ? ((PropertyModel.Property) item).storedValue : null;
    }

    public void setValue(int row, Object value) {
        Object item = getRowItem(row);
        if (item instanceof PropertyModel.Property)
            ((PropertyModel.Property) item).storedValue = value;
    }

    /** A press on a category's name opens or closes it. */
    public void handleMouseEvent(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // Only presses in column 0 on a TreeItems.GroupHeader row toggle it; a press outside the
        // rows gives row -1, where getRowItem yields null.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && columnAtPoint(e.getPoint()) == 0
            && getRowItem(row) instanceof TreeItems.GroupHeader) {
            if (tree.isExpanded(row))
                tree.collapseRow(row);
            else
                tree.expandRow(row);
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        Object item = getRowItem(row);
        // Password or sensitive values in column 1 show one * for each character of their text;
        // e.g. "abc" shows as "***", and a null value shows as "****" because String.valueOf gives
        // "null".
        if (column == 1 && item instanceof PropertyModel.Property && ((PropertyModel.Property) item).isPassword
            && c instanceof JLabel)
            ((JLabel) c).setText("*".repeat(String.valueOf(getValue(row)).length()));
        return c;
    }

    /** The tree, painted one row at a time as the renderer of the first column. */
    class Tree extends JTree implements TableCellRenderer, TreeExpansionListener {
        /**
         * The table row being painted, set in getTableCellRendererComponent and read by paint.
         */
        private int visibleRow;

        Tree(PropertyModel model) {
            super(model);
            setRootVisible(false);
            setShowsRootHandles(true);
            setRowHeight(20);
            setCellRenderer(new GroupTreeCellRenderer(PropertyTable.this));
            // Opens each category at the start; the count is re-read on each pass as rows appear.
            for (int i = 0; i < getRowCount(); i++)
                expandRow(i);
            addTreeExpansionListener(this);
        }

        public void treeExpanded(TreeExpansionEvent e) {
            getPropertyModel().fireTableDataChanged();
        }

        public void treeCollapsed(TreeExpansionEvent e) {
            getPropertyModel().fireTableDataChanged();
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            // The tree is always laid out from y 0 at the full table height, so every row exists
            // and paint can shift to the one wanted.
            super.setBounds(x, 0, w, PropertyTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            // Moves the drawing up so the current row falls in the cell; e.g. row 3 at a height of
            // 20 translates by -60.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // The same tree component serves every cell of column 0, so the row is remembered here
            // for paint.
            visibleRow = row;
            return this;
        }
    }
}
