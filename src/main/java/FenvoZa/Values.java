/*
 * Turns a value into text through the default type converter, falling back to dflt.
 */
package FenvoZa;

/** The text of values. */
public class Values {
    public static String toText(Object value, String dflt) {
        return TypeConverter.DEFAULT.asString(value, dflt);
    }

    public static String format(Object value, String dflt) {
        return toText(value, dflt);
    }
}
