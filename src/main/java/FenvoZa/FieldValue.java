package FenvoZa;

/** A column and the value it is given. */
public interface FieldValue extends FilterValue {
    String getName();
}
