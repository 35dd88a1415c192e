package FenvoZa;

/** The columns of a table as the write operations read them; columns is the collection they were listed into. */
public class FieldList extends FieldDefList {
    public final ColumnCollection columns;

    public FieldList(ColumnCollection columns) {
        this.columns = columns;
        for (int i = 0; i < columns.columnCount(); i++) {
            add(columns.getColumn(i));
        }
    }

    public String getName(int i) {
        return get(i).getName();
    }

    public FieldDef find(String name) {
        return findColumn(name);
    }
}
