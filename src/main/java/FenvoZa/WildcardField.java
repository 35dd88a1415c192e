package FenvoZa;

/** The * of a select list (t.* when it names a table). */
public class WildcardField extends ColumnExpr {
    public WildcardField(String table) {
        super(table, "*");
    }
}
