package FenvoZa;

/** The type of an expression: the java.sql.Types code, precision, scale and display size. */
public class TypeInfo {
    public int sqlType;
    public int dataType;
    public int precision;
    public int scale;
    public int size;

    public TypeInfo(int type, int precision, int scale, int size) {
        this.sqlType = type;
        this.dataType = type;
        this.precision = precision;
        this.scale = scale;
        this.size = size;
    }
}
