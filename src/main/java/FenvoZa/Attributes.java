package FenvoZa;

/** Named attributes of a table or column definition ("other:..." keys, any case). */
public interface Attributes {
    /**
     * Callers read a null answer as the attribute not being set.
     */
    String getProperty(String name);
}
