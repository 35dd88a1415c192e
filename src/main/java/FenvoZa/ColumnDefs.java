/*
 * Turns field definitions into ColumnDefs, one for one and in the same order.
 */
package FenvoZa;

/** Columns as ColumnDef. */
public class ColumnDefs {
    public static ColumnDef[] fromFields(FieldDef[] fields) {
        ColumnDef[] out = new ColumnDef[fields.length];
        for (int i = 0; i < fields.length; i++) {
            FieldDef f = fields[i];
            // A field that is already a ColumnDef is reused. Any other field is wrapped as
            // nullable, with ordinal i + 1, so the first field gets 1.
            out[i] = f instanceof ColumnDef ? (ColumnDef) f : new ColumnDef(i + 1, null, null, null, f.getName(),
                    f.getDataType(), 0, 0, 0, 0, false, false, false, true, f.isReadOnly(), f.isKey(), false,
                    null, null, null);
        }
        return out;
    }
}
