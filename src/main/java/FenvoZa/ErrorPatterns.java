package FenvoZa;

/** Messages of errors that a retry cannot mend (missing API permissions). */
public class ErrorPatterns {
    public static final String[] PATTERNS = { "Access denied", "API access disabled" };
}
