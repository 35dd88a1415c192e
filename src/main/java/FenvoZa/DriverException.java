/*
 * An HttpException with a code and message, built directly or from an ErrorInfo, that can carry a
 * tag object.
 */
package FenvoZa;

public class DriverException extends HttpException {
    private Object tag;

    public DriverException() {
    }

    public DriverException(String code, String message) {
        super(code, message);
    }

    public DriverException(ErrorInfo error) {
        super(String.valueOf(error.getCode()), error.getMessage());
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Returns this, so a tag can be attached inline where the exception is thrown.
     */
    public DriverException withTag(Object tag) {
        this.tag = tag;
        return this;
    }
}
