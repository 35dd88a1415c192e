package FenvoZa;

/** The type of a literal. */
public class mub {
    public static final mub DATETIME = new mub("DATETIME");
    public static final mub NUMBER = new mub("NUMBER");
    public static final mub STRING = new mub("STRING");
    private final String name;

    protected mub(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
