package FenvoZa;

/** Text shown between [ and ] in a log: a ] in it is doubled. */
public class IdentifierQuoter {
    public static String quote(String s) {
        return s == null ? "" : s.replace("]", "]]");
    }
}
