package FenvoZa;

/** Where a metadata loader takes the connection and the query that receives its rows. */
public interface MetadataSource {
    RequestEnvironment getEnvironment();

    DriverQuery getQuery();
}
