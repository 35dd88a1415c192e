package FenvoZa;

/** The bound argument of a window function. */
public abstract class WindowValue implements BoundValue {
}
