package FenvoZa;

/** Log category of the connection checks. */
public enum LogCategory {
    CONNECTION, COMMENTS, GENERAL, QUERY, INFO
}
