package FenvoZa;

/** A filter the API is given: its value. */
public interface FilterValue extends ParameterValue {
    String getValue();
}
