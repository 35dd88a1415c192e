package FenvoZa;

/** ErrorPatterns under the name GetDeletedPolicy calls. */
public class GetDeletedErrors extends ErrorPatterns {
    public static final String[] MESSAGES = PATTERNS;
}
