package FenvoZa;

/** The indexes of a table (its unique columns). */
public interface IndexProvider {
    FieldDef[] getIndexes(String catalog, String schema, String table) throws Exception;
}
