package FenvoZa;

/** A node of a parsed query with child items (a function call's arguments). */
public interface ParseNode {
    ItemList getChildren();
}
