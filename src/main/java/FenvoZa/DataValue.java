package FenvoZa;

/** A value read from a result (possibly NULL). */
public interface DataValue {
    boolean isNull();
    Object getValue();
}
