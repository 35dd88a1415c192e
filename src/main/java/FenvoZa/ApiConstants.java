package FenvoZa;

/** Constants of the write requests: KEY_FIELD is the JSON type of the deleteBy key name. */
public class ApiConstants {
    public static final int KEY_FIELD = JsonValueType.STRING;
}
