package FenvoZa;

/** StringUtil under a short name. */
public class xif extends StringUtil {
    public static boolean G(String s) {
        return isEmpty(s);
    }

    /** equalsIgnoreCase, under the two names the callers use (o, m). */
    public static boolean o(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean m(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /** The message of an exception. */
    public static String a(Exception e) {
        return getMessage(e);
    }

    /** A message made fit for one output value: line breaks become spaces. */
    public static String M(String s) {
        return s == null ? null : s.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }
}
