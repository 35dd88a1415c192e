package FenvoZa;

/** Errors made from a message pattern with {0}, {1}... placeholders. */
public class ExceptionFactory {
    public static HttpException create(String pattern, Object[] args) {
        return Messages.formatError(pattern, args);
    }
}
