package FenvoZa;

/** Starts an error with a {0}-style message (ErrorMessage: withCode, build). */
public class ErrorBuilder {
    public static ErrorMessage format(String pattern, Object... args) {
        return ErrorMessage.of(pattern, args);
    }
}
