package FenvoZa;

/** StringUtil under a short name. */
public class xif extends StringUtil {
    public static boolean G(String s) {
        return isEmpty(s);
    }
}
