package FenvoZa;

/** Projects the rows of a window function. */
public interface Projector {
}
