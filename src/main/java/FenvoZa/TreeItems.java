package FenvoZa;

/** The rows of the property tree that are not properties. */
class TreeItems {
    /** A category: its properties are its children. */
    static class GroupHeader extends PropertyItem.ReadOnly {
        GroupHeader(String category) {
            super(category, category);
        }
    }
}
