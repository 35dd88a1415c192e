/*
 * Fills numbered placeholders in a message text. The resolver form first looks the key up in the
 * fixed bundle through MessageResolver, then hands the text to the array form, which does the
 * replacement.
 */
package FenvoZa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFormatter
{
    public static final String BUNDLE_NAME = "FenvoZa.SqlMessages";

    /**
     * Allows at most nine digits, so the index always fits an int and parseInt cannot overflow.
     */
    private static final Pattern ARG = Pattern.compile("\\{(\\d{1,9})}");

    public static String format(MessageResolver resolver, String msg, Object... parameters)
    {
        return format(resolver.resolve(BUNDLE_NAME, msg), parameters);
    }

    // {n} is the n-th parameter; unlike MessageFormat, quotes are kept as they are
    public static String format(String msg, Object[] parameters)
    {
        return ARG.matcher(msg).replaceAll(m -> {
            int i = Integer.parseInt(m.group(1));
            // An index past the parameters, or a null array, leaves the placeholder as written, so
            // "{0} of {2}" with ["a","b"] gives "a of {2}". quoteReplacement keeps a $ or \ in a
            // value from being read as a group reference.
            return Matcher.quoteReplacement(parameters != null && i < parameters.length ? String.valueOf(parameters[i])
                    : m.group());
        });
    }
}
