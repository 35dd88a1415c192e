package FenvoZa;

/** The group key of a value (ascending). */
public class GroupKeys {
    public static GroupKey of(DataValue value) {
        return new GroupKey(value.getValue(), false);
    }
}
