package FenvoZa;

/** A value given to a column (FilterValue), under the name InsertOperation reads it. */
public interface ParameterValue {
    String getValue();
}
