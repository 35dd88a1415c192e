/*
 * Two null-tolerant string checks. One is a case-insensitive equality where null matches only
 * null; the other is an emptiness test that counts null as empty.
 */
package FenvoZa;

/** Names compared ignoring case. */
public class NameUtils {
    public static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
