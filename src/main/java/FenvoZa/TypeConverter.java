/*
 * Converts values to the JDBC type named by a java.sql.Types code, with one shared instance in
 * DEFAULT. convert is the central switch: numeric targets go through dec, which turns booleans,
 * decimals and trimmed text into BigDecimal; date and time targets go through toDateTime; text and
 * binary targets go through asString and toBytes, which map bytes to text and back in
 * windows-1252. Parse, range and rounding failures become an SQLException with state 22018 built
 * by fail.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Date;

/**
 * Converts values to the JDBC types (java.sql.Types codes; 0 is a number in its narrowest form). A value that cannot
 * be converted raises an SQLException.
 */
public class TypeConverter implements ValueConverter {
    public static final TypeConverter DEFAULT = new TypeConverter();
    static final Charset CP1252 = Charset.forName("windows-1252");

    public boolean toBoolean(Object v, boolean dflt) {
        return PlatformUtils.toBoolean(v, dflt);
    }

    public String asString(Object v) {
        return asString(v, null);
    }

    public String asString(Object v, String dflt) {
        return v == null ? dflt : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString()
                : v instanceof byte[] ? new String((byte[]) v, CP1252) : v.toString();
    }

    /**
     * A Number passes through unchanged and null gives dflt boxed as a Double; anything else is
     * parsed by dec, so the text "1.50" gives BigDecimal 1.50.
     */
    public Object toNumber(Object v, double dflt) throws SQLException {
        if (v == null || v instanceof Number) {
            return v == null ? (Object) dflt : v;
        }
        return dec(v);
    }

    /** The number a text stands for; dflt when it is none. */
    public BigDecimal toDecimal(String s, BigDecimal dflt) {
        // The SQLException from dec is swallowed, so text that is not a number yields dflt instead
        // of raising.
        try {
            return s == null ? dflt : dec(s);
        } catch (SQLException e) {
            return dflt;
        }
    }

    public double toDouble(Object v, double dflt) throws SQLException {
        return ((Number) toNumber(v, dflt)).doubleValue();
    }

    /**
     * A Boolean maps to 1 or 0; any other non-decimal goes through asString and trim, so " 12 "
     * parses as 12 and a byte[] is read as windows-1252 text first.
     */
    BigDecimal dec(Object v) throws SQLException {
        try {
            return v instanceof BigDecimal ? (BigDecimal) v
                    : v instanceof Boolean ? ((Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO)
                    : new BigDecimal(asString(v).trim());
        } catch (NumberFormatException e) {
            throw fail(v, "NUMERIC");
        }
    }

    public Object convert(Object v, int type) throws SQLException {
        return convert(v, type, -1, null);
    }

    public Object convert(Object v, int type, int scale) throws SQLException {
        return convert(v, type, scale, null);
    }

    public Object parse(String text, int type, int scale, Object format) throws SQLException {
        return convert(text, type, scale, format);
    }

    public Object convert(Object v, int type, int scale, Object format) throws SQLException {
        if (v == null) {
            return null;
        }
        try {
            switch (type) {
                case 0:
                    // Type 0 picks the narrowest form: 3.0 gives Integer 3 and 3000000000.0 gives
                    // Long, while 2.5, infinities and NaN return the original v rather than the
                    // double.
                    double d = toDouble(v, 0);
                    return d != Math.rint(d) || Double.isInfinite(d) ? v
                            : Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) (long) d;
                case -7: case 16:
                    String s = asString(v).trim();
                    // Boolean.valueOf is true only for "true" in any case, so a Boolean input
                    // comes back as itself through its text; "1" and "0" are the only other forms
                    // accepted.
                    if (v instanceof Boolean || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                        return Boolean.valueOf(s);
                    }
                    if (s.equals("1") || s.equals("0")) {
                        return s.equals("1");
                    }
                    throw fail(v, type);
                case -6: case 5: case 4:
                    // Fractions are cut toward zero before the exact check, so 7.9 gives 7 and
                    // -7.9 gives -7; a value outside int range throws ArithmeticException, which
                    // the catch turns into fail.
                    return dec(v).setScale(0, RoundingMode.DOWN).intValueExact();
                case -5:
                    return dec(v).setScale(0, RoundingMode.DOWN).longValueExact();
                case 6: case 7:
                    return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(asString(v).trim());
                case 8:
                    return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(asString(v).trim());
                case 2: case 3:
                    // A scale of 0 or more rounds half up, so 2.345 at scale 2 gives 2.35; the -1
                    // passed by the two-argument convert keeps the value's own scale.
                    return scale < 0 ? dec(v) : dec(v).setScale(scale, RoundingMode.HALF_UP);
                case 1: case 12: case -1: case -9: case -15: case -16: case 66647:
                    return asString(v);
                case 91:
                    DateTimeValue t = toDateTime(v, null);
                    return DateTimeFactory.createDate(t.getYear(), t.getMonth(), t.getDay());
                case 92:
                    return new TimeValue(toDateTime(v, null).t.toLocalTime());
                case 93:
                    return toDateTime(v, null);
                case -2: case -3: case -4:
                    return toBytes(v, null, null);
                default:
                    return v;
            }
        } catch (ArithmeticException | IllegalArgumentException e) {
            throw fail(v, type);
        }
    }

    /** A date-time from a date-time, a java.util.Date, epoch milliseconds or text; dflt for null. */
    public DateTimeValue toDateTime(Object v, DateTimeValue dflt) throws SQLException {
        if (v == null || v instanceof DateTimeValue) {
            return v == null ? dflt : (DateTimeValue) v;
        }
        if (v instanceof Date || v instanceof Number) {
            // Date and Number are both taken as epoch milliseconds and multiplied by 10000 for the
            // DateTimeValue constructor, so 1 ms becomes 10000.
            return new DateTimeValue((v instanceof Date ? ((Date) v).getTime() : ((Number) v).longValue()) * 10000L);
        }
        try {
            // Text is parsed, then rebuilt with kind 3; any runtime failure of the parse becomes
            // fail(v, "DATETIME").
            return new DateTimeValue(DateTimeValue.parse(asString(v)).t, 3);
        } catch (RuntimeException e) {
            throw fail(v, "DATETIME");
        }
    }

    public DateTime asDateTime(Object v, DateTime dflt) throws SQLException {
        DateTimeValue t = toDateTime(v, null);
        // A DateTime is returned as it is; any other date-time is rebuilt from its t and kind, and
        // null gives dflt.
        return t == null ? dflt : t instanceof DateTime ? (DateTime) t : new DateTime(t.t, t.kind);
    }

    public byte[] toBytes(Object v, Object format, Object charset) {
        return v == null || v instanceof byte[] ? (byte[]) v : asString(v).getBytes(CP1252);
    }

    SQLException fail(Object v, Object type) {
        return new SQLException(StringUtil.format("The value '{0}' can't be converted to the type {1}.",
                asString(v), type), "22018");
    }
}
