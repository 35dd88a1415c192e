/*
 * Holds an error's numeric code, optional category and message. The nested Builder makes a plain
 * ErrorInfo, while format starts an ErrorDetails.Builder instead.
 */
package FenvoZa;

/** An error: its code, category and message. */
public class ErrorInfo {
    private final int code;
    private final ErrorCategory category;
    private final String message;

    public ErrorInfo(int code, String message) {
        // Without a category the field is null.
        this(code, null, message);
    }

    public ErrorInfo(ErrorCategory category, String message) {
        // An error given only a category has code 0.
        this(0, category, message);
    }

    public ErrorInfo(int code, ErrorCategory category, String message) {
        this.code = code;
        this.category = category;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public ErrorCategory getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    /** An error described by a message pattern and its arguments, to which properties, code and category are added. */
    public static ErrorDetails.Builder format(String pattern, Object... args) {
        return new ErrorDetails.Builder().format(pattern, args);
    }

    /**
     * Assembles only a code and a message, so the ErrorInfo it builds has no category.
     */
    public static class Builder {
        private int code;
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public ErrorInfo build() {
            // The code stays 0 and the message null when they were never set.
            return new ErrorInfo(code, message);
        }

        /**
         * Formats the pattern and then acts as setMessage; code and create likewise just call
         * setCode and build.
         */
        public Builder message(String pattern, Object... args) {
            return setMessage(Messages.format(pattern, args));
        }

        public Builder code(int code) {
            return setCode(code);
        }

        public ErrorInfo create() {
            return build();
        }
    }
}
