package FenvoZa;

/** A node of a filter plan as the trace reports it. */
public interface FilterNode {
}
