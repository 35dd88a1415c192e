package FenvoZa;

/** A typed value: the value, its java.sql.Types code and whether it is null-typed. */
public class TypedCursorValue extends CursorValue {
    private final int type;
    private final boolean nullType;

    public TypedCursorValue(Object value, int type, boolean nullType) {
        super(value);
        // type is a java.sql.Types code such as Types.VARCHAR. nullType is kept apart from whether
        // the value itself is null.
        this.type = type;
        this.nullType = nullType;
    }

    public int getType() {
        return type;
    }

    public boolean isNullType() {
        return nullType;
    }
}
