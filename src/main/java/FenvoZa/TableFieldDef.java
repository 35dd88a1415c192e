/*
 * Makes a column of a named table from another column, copying its read-only flag, its key flag
 * and its Description, and passing size for two size arguments.
 */
package FenvoZa;

/** A column qualified by its table, made from another column. */
public class TableFieldDef extends ColumnDef {
    private TableFieldDef(String name, int type, String table, int size, int scale, FieldDef original) {
        // The original's key flag is passed twice, once negated and once as it is.
        super(0, null, null, table, name, type, 0, size, size, scale, false, false, false, !original.isKey(),
                original.isReadOnly(), original.isKey(), false, original.getProperty("Description"), null, null);
    }

    public static TableFieldDef create(String name, int type, String table, int size, int scale, FieldDef original) {
        return new TableFieldDef(name, type, table, size, scale, original);
    }
}
