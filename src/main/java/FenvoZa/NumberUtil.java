package FenvoZa;

import java.sql.SQLException;

/** The shared helpers of Settings under another name, with the number conversion of the functions. */
public class NumberUtil extends Converters {
    public static double toDouble(Object value, double dflt) throws SQLException {
        return TypeConverter.DEFAULT.toDouble(value, dflt);
    }
}
