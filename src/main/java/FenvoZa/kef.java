package FenvoZa;

/** Messages under the names StoredProcedure calls. */
public class kef {
    public static String b(String pattern, Object... args) {
        return Messages.format(pattern, args);
    }

    public static HttpException c(String pattern, Object... args) {
        return Messages.formatError(pattern, args);
    }
}
