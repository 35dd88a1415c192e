package FenvoZa;

/** The text helpers under the name some files call; the members live in PlatformUtils. */
public class TextUtils extends PlatformUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Whether two names are the same, ignoring case. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
