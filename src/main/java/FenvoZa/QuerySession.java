package FenvoZa;

/** The session a query runs in: its field cache, its row storage settings, how it compares fields. */
public interface QuerySession {
    FieldMetadataCache getFieldCache();
    RowSetSettings getRowSetSettings();
    boolean compareFields(TableRef table, FieldDef field1, FieldDef field2);
    KeyCatalog getCatalog();
    SessionConnection getConnection();
    /** The most keys the next slice takes (given the current limit). */
    int adjustRowLimit(int rowLimit);
    Object getValueContext();
    KeyFormatter getFormatter(boolean forUpdate);
}
