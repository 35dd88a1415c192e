package FenvoZa;

/** The table definition and columns a paged read works with. */
public class MetadataUtil {
    public static boolean isOnline(Session session) {
        return session.isOnline();
    }

    /** The definition of a table; with load the tables are listed first when it is none of the catalog's. */
    public static FilterSpec createFilter(Configuration config, String table, boolean load) throws HttpException {
        // Reads through a session of its own on the connection: empty parameters, no options and
        // no statement.
        return (FilterSpec) ConfigReader.read(
                new OperationRequest(new OperationContext((MarketoContext) config, new PropertyBag(), null), null),
                table, load);
    }

    /**
     * The columns are loaded through SelectOperation for the named table, using the same
     * connection cast.
     */
    public static TableMetadata getTableMetadata(ConfigSource config, String table) throws HttpException {
        return new TableMetadata(SelectOperation.loadColumns((MarketoContext) config, table));
    }
}
