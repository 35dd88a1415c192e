package FenvoZa;

/** The type of a literal: NUMBER, STRING, DATETIME. */
public class LiteralType {
    public static final LiteralType DATETIME = new LiteralType("DATETIME");
    public static final LiteralType NUMBER = new LiteralType("NUMBER");
    public static final LiteralType STRING = new LiteralType("STRING");
    private final String name;

    /**
     * Instances compare by identity, as the == tests in LiteralExpression do; the name only serves
     * toString.
     */
    protected LiteralType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
