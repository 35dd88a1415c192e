package FenvoZa;

/** Log category of the Marketo helpers. */
public enum LogTopics {
    GENERAL
}
