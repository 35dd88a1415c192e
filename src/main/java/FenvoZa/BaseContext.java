package FenvoZa;

/** What every context resolves: an alias key to its value, and a table reference to its table. */
public interface BaseContext {
    String resolveAlias(String aliasKey);

    Table resolveTable(TableRef tableRef);

    /** The columns of a table (a describe of the remote object). */
    FieldDef[] getColumns(String catalog, String schema, String table) throws Exception;

    boolean getBoolean(ConfigOption option, boolean defaultValue);

    /** A connection property (null when not set). */
    String getProperty(String name);

    PoolFactory getPrimaryPoolFactory();

    PoolFactory getSecondaryPoolFactory();
}
