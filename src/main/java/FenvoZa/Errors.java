package FenvoZa;

/** Errors with a category and a {0}-style message. */
public class Errors {
    public static HttpException create(ErrorCategory category, String message, Object... args) {
        return new HttpException(category.name(), MessageFormatter.format(message, args));
    }
}
