package FenvoZa;

/** The place in a group's row where an aggregate keeps its state. */
public abstract class AggregateSlot implements NodeValue {
}
