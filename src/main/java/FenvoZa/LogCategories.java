package FenvoZa;

/** Log category of the bulk API checks. */
public enum LogCategories {
    BULK_API
}
