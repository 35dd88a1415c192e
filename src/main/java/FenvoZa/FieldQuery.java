package FenvoZa;

/** The one selected item of a query with its column (name, type). */
public class FieldQuery {
    private final Selectable field;
    private final FieldDef column;

    public FieldQuery(Selectable field, FieldDef column) {
        this.field = field;
        this.column = column;
    }

    public Selectable getField() {
        return field;
    }

    public FieldDef getColumn() {
        return column;
    }
}
