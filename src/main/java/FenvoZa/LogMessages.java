package FenvoZa;

/** Log messages of the write operations. */
public class LogMessages {
    public static final String TEMP_TABLE_CLEANUP_FAILED = "Could not drop the temp table of a batch.";
    public static final String QUERY_PREPARE_FAILED = "Could not prepare the API request of the query.";
}
