package FenvoZa;

/** A column of a table's metadata (TableMetadata.getColumn). */
public interface ColumnMeta extends FieldDef {
}
