package FenvoZa;

/** The base of the filters of system queries; its markers tell that WHERE or GROUP BY was taken only in part. */
public abstract class QueryFilter {
    public static final Object PARTIAL_WHERE = new Object();
    public static final Object PARTIAL_GROUP_BY = new Object();
}
