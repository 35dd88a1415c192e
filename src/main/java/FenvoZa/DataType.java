package FenvoZa;

/** The literal types (LiteralType) under the name the rewriters use: NUMBER, STRING, DATETIME. */
public class DataType extends LiteralType {
    /**
     * Protected, so only subclasses create types; the name goes to LiteralType.
     */
    protected DataType(String name) {
        super(name);
    }
}
