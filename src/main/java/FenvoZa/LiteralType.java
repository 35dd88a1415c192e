package FenvoZa;

/** The literal types (mub) under the name queries built in code use: NUMBER, STRING, DATETIME. */
public class LiteralType extends mub {
    protected LiteralType(String name) {
        super(name);
    }
}
