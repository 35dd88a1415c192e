package FenvoZa;

/** A column named in a column list. */
public class ColumnReference extends ColumnExpression {
    public ColumnReference(String name) {
        super(name);
    }
}
