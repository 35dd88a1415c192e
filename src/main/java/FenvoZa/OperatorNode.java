package FenvoZa;

/** The node of a query plan an aggregate operator belongs to. */
public interface OperatorNode {
}
