package FenvoZa;

/** Gives a reader the statistics of a table's columns. */
public interface ColumnStatsProvider {
}
