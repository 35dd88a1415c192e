package FenvoZa;

/** The node of a plan a select hangs under. */
public interface ParentNode {
}
