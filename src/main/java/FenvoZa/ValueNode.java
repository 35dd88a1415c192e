package FenvoZa;

/** A value a column row handler keeps for one group. */
public interface ValueNode extends NodeValue {
}
