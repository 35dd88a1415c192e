package FenvoZa;

/** A column named in a query built in code. */
public class ColumnRef extends ColumnExpression implements ValueExpression {
    public ColumnRef(String name) {
        super(name);
    }

    public ColumnRef(String table, String name) {
        super(table, name);
    }
}
