/*
 * Looks up a key chosen from the argument array in a source resolved from the input string, the
 * current environment and the second argument.
 */
package FenvoZa;

/** Resolves text for the first argument, falling back to the second one when the first is empty. */
public class TextLookupFunction extends FunctionBase implements TextFunction {
    @Override
    public String evaluate(String string, String[] strings)
            throws HttpException {
        try {
            String secondary = null;
            String primary = null;
            if (strings != null) {
                if (strings.length > 0)
                    primary = strings[0];
                if (strings.length > 1)
                    secondary = strings[1];
                // With a null or one-element array, secondary stays null, so an empty first
                // argument yields a null key.
                if (Settings.isEmpty(primary))
                    primary = secondary;
            }
            return (Settings.resolve(string, Environment.current(), secondary)
                    .lookup(primary, true));
        } catch (Exception exception) {
            // Any exception is rethrown as an HttpException carrying this function's name and the
            // cause's message.
            throw new HttpException(Settings.nameOf(this),
                    Settings.messageOf(exception));
        }
    }
}
