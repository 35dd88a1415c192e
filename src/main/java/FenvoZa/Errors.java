package FenvoZa;

/** Errors with a category and a {0}-style message. */
public class Errors {
    /** The error as an exception (its category as the code). */
    public static HttpException wrap(ErrorInfo error) {
        return new HttpException(error.getCategory() == null ? null : error.getCategory().name(), error.getMessage());
    }

    public static HttpException create(ErrorCategory category, String message, Object... args) {
        return new HttpException(category.name(), MessageFormatter.format(message, args));
    }
}
