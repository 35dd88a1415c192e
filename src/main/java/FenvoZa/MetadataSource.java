package FenvoZa;

/** Where a metadata loader takes the connection and the query that receives its rows. */
public interface MetadataSource {
    RequestEnvironment getEnvironment();

    DriverQuery getQuery();

    /**
     * The columns of a table: a system table's layout (schema INFORMATION_SCHEMA), else the table's (MetadataCache).
     */
    default FieldDef[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        // The schema is compared ignoring case. Any other schema, null included, reads the table's
        // columns; catalog and column are not used.
        return "INFORMATION_SCHEMA".equalsIgnoreCase(schema) ? SchemaCatalog.layout(table)
                : MetadataCache.columns((MarketoContext) getEnvironment(), table);
    }
}
