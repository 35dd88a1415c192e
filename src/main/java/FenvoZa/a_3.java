package FenvoZa;

import java.sql.SQLException;

/** The value conversions under short names. */
public class a_3 extends Converters {
    public static int a(Object value, int dflt) {
        return toInt(value, dflt);
    }

    /** The number in the text; a text that is not a number raises an SQLException. */
    public static double a(String value, double dflt) throws SQLException {
        return TypeConverter.DEFAULT.toDouble(value, dflt);
    }
}
