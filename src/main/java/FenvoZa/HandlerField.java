package FenvoZa;

/** The field a column row handler works for: whether the states of its values are tracked. */
public interface HandlerField {
    boolean isTracked();
}
