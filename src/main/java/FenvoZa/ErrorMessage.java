/*
 * Collects the parts of an error through a fluent chain. The text is fixed at creation, and of
 * formats it with Messages.format first. Properties, code and category are set by the with...
 * methods, each returning the same object. build and toError turn only code, category and message
 * into an ErrorInfo; the properties, kept in insertion order, stay here.
 */
package FenvoZa;

import java.util.LinkedHashMap;
import java.util.Map;

/** An error being built: message pattern and arguments, properties, code and category. */
public class ErrorMessage {
    private final String message;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    /**
     * Stays 0 unless withCode is called.
     */
    private int code;
    private ErrorCategory category;

    private ErrorMessage(String message) {
        this.message = message;
    }

    public ErrorMessage(ErrorCategory category, String message) {
        this(message);
        this.category = category;
    }

    public ErrorInfo build() {
        return toError();
    }

    public static ErrorMessage of(String pattern, Object... args) {
        return new ErrorMessage(Messages.format(pattern, args));
    }

    public ErrorMessage withProperty(String name, String value) {
        properties.put(name, value);
        return this;
    }

    public ErrorMessage withCode(int code) {
        this.code = code;
        return this;
    }

    public ErrorMessage withCategory(ErrorCategory category) {
        this.category = category;
        return this;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public ErrorInfo toError() {
        return new ErrorInfo(code, category, message);
    }
}
