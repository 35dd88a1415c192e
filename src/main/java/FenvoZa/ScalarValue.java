package FenvoZa;

import java.util.Objects;

/** One value of a column of the given SQL type (equal when the values are). */
public class ScalarValue implements DataValue {
    private final Object value;
    private final int type;

    public ScalarValue(Object value, int type, Object valueContext) {
        this.value = value;
        this.type = type;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScalarValue && Objects.equals(value, ((ScalarValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
