package FenvoZa;

/** A node of a query tree that feeds a grouping node. */
public interface TreeNode extends NodeInput {
}
