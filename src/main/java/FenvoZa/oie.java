package FenvoZa;

/** A typed value: the value, its java.sql.Types code and whether it is null-typed. */
public class oie extends ide {
    private final int type;
    private final boolean nullType;

    public oie(Object value, int type, boolean nullType) {
        super(value);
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
