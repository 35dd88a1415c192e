package FenvoZa;

/** Names compared ignoring case (null equals null). */
public class NameCompare {
    public static boolean matches(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
