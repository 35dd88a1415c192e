package FenvoZa;

/** The literal types (mub) under the name the rewriters use: NUMBER, STRING, DATETIME. */
public class DataType extends mub {
    protected DataType(String name) {
        super(name);
    }
}
