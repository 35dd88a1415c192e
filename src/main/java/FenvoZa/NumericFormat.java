package FenvoZa;

/** The numeric format of a field: precision, scale and mode (0: plain; else rounded to the scale). */
public interface NumericFormat extends HandlerField {
    int getPrecision();
    int getScale();
    /**
     * 0 keeps the value plain; any other mode rounds to getScale.
     */
    int getMode();
}
