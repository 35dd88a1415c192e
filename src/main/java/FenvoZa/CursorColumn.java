package FenvoZa;

/** The metadata of a cursor's column: name and java.sql.Types code. */
public class CursorColumn {
    public final String name;
    public final int type;

    /**
     * Both fields are final, so a column's name and type never change.
     */
    public CursorColumn(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
