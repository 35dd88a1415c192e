package FenvoZa;

/** An error: its code, category and message. */
public class ErrorInfo {
    private final int code;
    private final ErrorCategory category;
    private final String message;

    public ErrorInfo(int code, String message) {
        this(code, null, message);
    }

    public ErrorInfo(ErrorCategory category, String message) {
        this(0, category, message);
    }

    private ErrorInfo(int code, ErrorCategory category, String message) {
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
            return new ErrorInfo(code, message);
        }
    }
}
