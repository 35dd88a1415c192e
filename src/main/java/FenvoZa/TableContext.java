package FenvoZa;

/** The request of a table listing: the schema the tables are listed into. */
public interface TableContext extends MetadataSource {
    /**
     * The schema under which the listed tables are reported.
     */
    SchemaDef getSchema();
}
