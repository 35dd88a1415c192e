package FenvoZa;

/** A query whose result columns are known: the column of a select item, and the connection it runs on. */
public interface InternalQuery {
    /** The column (FieldDef) of a select item; null when the query does not know it. */
    Object findField(Selectable field);

    Object getContext();
}
