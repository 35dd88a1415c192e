package FenvoZa;

/** The slot of a row that had no item at the slot's position. */
public class EmptySlot extends ValueSlot {
}
