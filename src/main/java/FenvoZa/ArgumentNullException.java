/*
 * An IllegalArgumentException whose message names the parameter that was null.
 */
package FenvoZa;

public class ArgumentNullException extends IllegalArgumentException {

    public ArgumentNullException(String paramName) {
        super("Value cannot be null. Parameter name: " + paramName);
    }
}
