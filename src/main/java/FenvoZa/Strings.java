package FenvoZa;

/** Name comparison of the rewriters. */
final class Strings {
    private Strings() {
    }

    /** Whether two names are the same, ignoring case. */
    static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
