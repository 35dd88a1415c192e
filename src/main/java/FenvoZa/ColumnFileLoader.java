package FenvoZa;

/** SchemaFiles under the name ColumnMetadataBuilder calls. */
public class ColumnFileLoader extends SchemaFiles {
}
