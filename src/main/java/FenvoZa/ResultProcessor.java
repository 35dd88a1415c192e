package FenvoZa;

/** What hands a column row handler its rows (a node of a grouping plan). */
public interface ResultProcessor extends TreeNode {
}
