package FenvoZa;

/** A field of a table named in a query (computed when it is an expression). */
public interface FieldReference {
    TableRef getTable();
    FieldDef getField();
    boolean isComputed();
}
