package FenvoZa;

/** The cell of a group's row where a handler keeps its value. */
public abstract class CellValue extends AggregateSlot implements ValueNode {
}
