package FenvoZa;

/** A value a node of a grouping plan holds for one group. */
public interface NodeValue {
}
