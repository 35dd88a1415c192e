package FenvoZa;

import java.util.Hashtable;

/** A named parameter of a statement built in code and its value. */
public class QueryParameter extends ColumnInfo {
    private final Object value;

    public QueryParameter(String name, Object value) {
        super(name, "string", -1, false, false, 1, new Hashtable<Object, Object>());
        this.value = value;
    }

    /** A parameter of this SQL type (its value as text). */
    public QueryParameter(String name, int sqlType, String value) {
        this(name, value);
    }

    public Object getValue() {
        return value;
    }
}
