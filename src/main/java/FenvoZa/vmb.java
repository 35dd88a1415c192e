package FenvoZa;

/** The metadata of a cursor's column: name and java.sql.Types code. */
public class vmb {
    public final String name;
    public final int type;

    public vmb(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
