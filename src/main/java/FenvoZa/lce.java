package FenvoZa;

/** The sort column a row value belongs to. */
public interface lce {
}
