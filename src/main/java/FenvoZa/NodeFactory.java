package FenvoZa;

/** Builds the nodes of a query plan. */
public interface NodeFactory {
}
