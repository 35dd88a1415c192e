package FenvoZa;

/** What feeds a grouping node its rows. */
public interface NodeInput {
}
