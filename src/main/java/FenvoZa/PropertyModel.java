package FenvoZa;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The connection properties as a tree: one group per category, its properties below it. The rows are a flat
 * table of 19 fields a property, as PropertyMetadataProvider.getProperties() gives them: name, display name,
 * type, default, listed values, description, required, category, visible, PASSWORD/SENSITIVE, ..., the
 * FILESELECTOR/FOLDERSELECTOR editor in field 14.
 */
class PropertyModel extends DefaultTreeModel {
    static final int FIELDS = 19;

    public PropertyModel(String[] rows) {
        super(new DefaultMutableTreeNode());
        Map<String, TreeItems.GroupHeader> groups = new TreeMap<String, TreeItems.GroupHeader>();
        for (int i = 0; i + FIELDS <= rows.length; i += FIELDS) {
            if ("true".equalsIgnoreCase(rows[i + 8])) {
                String category = rows[i + 7].isEmpty() ? "Miscellaneous" : rows[i + 7];
                groups.computeIfAbsent(category, TreeItems.GroupHeader::new).add(new Property(rows, i));
            }
        }
        for (TreeItems.GroupHeader g : groups.values())
            ((DefaultMutableTreeNode) root).add(g);
    }

    static class Property extends PropertyItem.Editable {
        public static final String[] DEFAULT_CHOICES = { "True", "False" };
        public String name;
        public String type;
        public Object storedValue;
        public boolean isPassword;
        public boolean usesExtendedEditor;
        public boolean hasChoices;
        public Object choices;

        Property(String[] rows, int i) {
            super(rows[i], rows[i + 5]);
            name = rows[i];
            type = rows[i + 2];
            storedValue = rows[i + 3];
            hasChoices = !rows[i + 4].isEmpty();
            choices = rows[i + 4].split(",");
            isPassword = rows[i + 9].equals("PASSWORD") || rows[i + 9].equals("SENSITIVE");
            usesExtendedEditor = rows[i + 14].contains("SELECTOR");
        }

        public boolean hasDefaultChoices() {
            return type.equalsIgnoreCase("boolean");
        }
    }
}
