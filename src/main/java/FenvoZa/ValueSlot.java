package FenvoZa;

/** A slot of a row cursor's group, kept in memory. */
public class ValueSlot extends InMemorySlot {
}
