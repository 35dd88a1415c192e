/*
 * Evaluates SQL CAST. It maps the target type name to a java.sql.Types code, then branches on that
 * code to convert the first argument. Length and scale come from the optional third and fourth
 * arguments, with -1 meaning "not given". For TIME and TIMESTAMP the third argument is the
 * fractional-second scale rather than a length. Date and time targets truncate fractional seconds
 * to the requested digits. Numeric targets check range or precision and throw SQL or conversion
 * errors. String and binary targets truncate to the given length. readCastArgs runs the same
 * resolution on parse-tree arguments to report type, length and scale without evaluating anything.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Types;

public class CastFunction extends ScalarFunction {
    private boolean strict;
    /**
     * Lenient parse options used only to test whether a string is time-only. Created on first use
     * and then reused.
     */
    private TimeValue.ParseOptions dateBuilder;

    public CastFunction() {
        this(false);
    }

    public CastFunction(boolean strictMode) {
        super("CAST", -99, 2, 255);
        this.strict = strictMode;
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        TypeConverter convertor = context.getTypeConverter();
        // A call with fewer than two arguments returns null instead of throwing. A null source
        // also returns null, whatever the target type.
        if (args != null && args.length > 1) {
            int targetType = resolveTargetType(args);
            int scale = getScale(args);
            Object source = args[0];
            if (source == null) {
                return null;
            } else if (targetType == Types.DATE) {
                // Anything that is not already a date-time goes through its string form to a
                // timestamp, and only year, month and day are kept.
                if (!(source instanceof DateTimeValue)) {
                    source = convertor.convert(convertor.asString(source), Types.TIMESTAMP, 0);
                }
                DateTimeValue ts = (DateTimeValue) source;
                return DateTimeFactory.createDate(ts.getYear(), ts.getMonth(), ts.getDay());
            } else if (targetType == Types.TIME) {
                boolean useRSBTime = this.getBooleanProperty(context.getSettings(), PropertyKey.UseRSBTime, false);
                // Strings are tried as a time first. If that parse throws, they are parsed as a
                // full timestamp and the time fields are taken from it.
                if (!(source instanceof TimeValue)) {
                    if (!(source instanceof DateTimeValue)) {
                        String str = convertor.asString(source);
                        try {
                            return castValue(context.getValueConverter().parse(str, Types.TIME, scale, null), scale,
                                    useRSBTime);
                        } catch (Exception e) {
                            return castValue((DateTimeValue) convertor.convert(str, Types.TIMESTAMP, scale), scale,
                                    useRSBTime);
                        }
                    }

                    return castValue((DateTimeValue) source, scale, useRSBTime);
                } else {
                    return castValue(source, scale, useRSBTime);
                }
            } else if (targetType == Types.TIMESTAMP) {
                if (source instanceof DateTimeValue) {
                    DateTimeValue ts = (DateTimeValue) source;
                    // Kind-2 values (formatted as time-only in the VARCHAR branch) are moved onto
                    // 1900-01-01 while keeping their clock fields, the same as TimeValue sources.
                    if (ts.getKind() == 2) {
                        source = new DateTimeValue(1900, 1, 1, ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getMillisecond());
                    }
                } else if (source instanceof TimeValue) {
                    TimeValue d = (TimeValue) source;
                    source = new DateTimeValue(1900, 1, 1, d.getHour(), d.getMinute(), d.getSecond(), d.getMillisecond());
                } else {
                    boolean isTime = false;
                    // A string that parses as a time under the lenient options is still converted
                    // as a date-time, and is then moved onto 1900-01-01 with its clock fields
                    // kept.
                    if (source instanceof String) {
                        try {
                            TimeValue.parse((String) source, this.getDateBuilder());
                            isTime = true;
                        } catch (Exception e) {
                            // not a time-only value
                        }
                    }

                    source = context.getValueConverter().toDateTime(source, null);
                    if (isTime) {
                        DateTimeValue ts = (DateTimeValue) source;
                        source = new DateTimeValue(1900, 1, 1, ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getMillisecond());
                    }
                }

                int targetScale = -1;
                if (args.length >= 3) {
                    targetScale = NumberUtil.toInt(args[2], -1);
                }

                // Scale above 9 and scale -1 return the value unchanged. Scale 4..9 truncates
                // nanoseconds, scale 0..3 truncates milliseconds, and anything below -1 throws.
                if (targetScale > 9) {
                    return source;
                } else if (targetScale > 3) {
                    // truncate the nanoseconds to the requested number of digits
                    int nanosec = ((DateTimeValue) source).getNanos();
                    // Example: scale 6 gives factor 10^3, so 123456789 ns becomes 123456000 ns.
                    int factor = (int) Math.pow(10.0D, 9 - targetScale);
                    nanosec = nanosec / factor * factor;
                    source = new DateTimeValue(((DateTimeValue) source).t, ((DateTimeValue) source).getKind());
                    ((DateTimeValue) source).setNanos(nanosec);
                    return source;
                } else if (targetScale > -1) {
                    long t = ((DateTimeValue) source).toDate().getTime();
                    // Example: scale 2 gives factor 10, so 1234 ms becomes 1230 ms. The truncated
                    // millisecond count times 10000 is what is passed to the constructor.
                    int factor = (int) Math.pow(10.0D, 3 - targetScale);
                    return new DateTimeValue(t / factor * factor * 10000L);
                } else if (targetScale == -1) {
                    return source;
                } else {
                    throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", targetScale);
                }
            } else if (targetType == Types.DECIMAL) {
                int precision = getLength(args);
                // Checked before the -1 test, so a scale given without a precision (precision -1)
                // is rejected here.
                if (scale > precision) {
                    throw ErrorFactory.create(ErrorCategory.SQL, "The scale should be less than or equal to the precision.");
                } else if (precision > -1) {
                    String strValue = convertor.asString(source);
                    if (strValue != null && !strValue.equals("")) {
                        boolean isPositive = true;
                        if (strValue.charAt(0) == '-') {
                            isPositive = false;
                        }

                        int preCount = 0;
                        int aftCount = 0;
                        byte isBeforePoint = 1;
                        int len = strValue.length();

                        // count the digits before the decimal point; a lone leading zero does not count
                        for (int i = isPositive ? 0 : 1; i < len; i++) {
                            if (strValue.charAt(i) == '.') {
                                if (preCount == 1 && i - 1 >= 0 && strValue.charAt(i - 1) == '0') {
                                    preCount = 0;
                                }

                                isBeforePoint = 0;
                            } else if (isBeforePoint == 1) {
                                ++preCount;
                            }
                        }

                        if (precision < preCount) {
                            throw ErrorFactory.create(ErrorCategory.SQL, "The precision '{0}' specified in the CAST function is invalid.", precision);
                        } else {
                            BigDecimal value = (BigDecimal) context.getDecimalConverter().parse(strValue, targetType,
                                    scale, null);
                            // A missing scale means zero fractional digits. Example:
                            // CAST('123.456' AS DECIMAL(5,2)) has 3 integer digits and 2 ≤ 5-3, so
                            // the result is 123.46 with HALF_UP.
                            if (scale == -1) {
                                scale = 0;
                            }

                            aftCount = scale;
                            if (scale > precision - preCount) {
                                throw ErrorFactory.create(ErrorCategory.SQL,
                                        "The scale '{0}' specified in the CAST function is invalid.", scale);
                            } else {
                                // AppendZeroSuffixToDecimal defaults to true. When it is false the
                                // parsed value keeps its own scale and is not rounded.
                                return StringUtil.toBoolean(context.getSettings().getProperty("AppendZeroSuffixToDecimal"), true) ? value.setScale(aftCount, RoundingMode.HALF_UP) : value;
                            }
                        }
                    } else {
                        // An empty string becomes zero instead of failing to parse.
                        return BigDecimal.ZERO;
                    }
                } else {
                    return convertor.convert(convertor.asString(source), targetType, scale);
                }
            } else {
                if (targetType == Types.BIGINT) {
                    if (source instanceof Boolean) {
                        return ((Boolean) source) ? 1L : 0L;
                    } else {
                        String strValue = convertor.asString(source);
                        BigDecimal bdValue = new BigDecimal(strValue);
                        // Values below 1 in magnitude are set to zero first, because their
                        // precision minus scale is 0 or less (0.5 gives 1-1=0), and a zero-digit
                        // MathContext would not round at all.
                        if (bdValue.abs().compareTo(BigDecimal.ONE) < 0) {
                            bdValue = BigDecimal.ZERO;
                        } else if (bdValue.compareTo(BigDecimal.ZERO) < 0) {
                            // Rounding to the integer-digit count truncates toward zero: CEILING
                            // for negatives (-12.7 gives -12) and FLOOR for positives (12.7 gives
                            // 12).
                            bdValue = bdValue.round(new MathContext(bdValue.precision() - bdValue.scale(), RoundingMode.CEILING));
                        } else {
                            bdValue = bdValue.round(new MathContext(bdValue.precision() - bdValue.scale(), RoundingMode.FLOOR));
                        }

                        try {
                            // Throws when the integer part exceeds the long range, and that error
                            // is reported as a LONG cast failure.
                            return bdValue.longValueExact();
                        } catch (Exception e) {
                            throw ConversionErrors.invalidValue("The value '{0}' can't be cast to LONG.", strValue);
                        }
                    }
                } else if (targetType == Types.INTEGER) {
                    if (source instanceof Boolean) {
                        return ((Boolean) source) ? 1 : 0;
                    } else {
                        String strValue = convertor.asString(source);

                        Double dValue;
                        try {
                            // Parsed as a double so fractional text is accepted. The range check
                            // uses the int bounds, and intValue then truncates toward zero: "3.9"
                            // gives 3, "-3.9" gives -3.
                            dValue = Double.parseDouble(strValue);
                        } catch (Exception e) {
                            throw ConversionErrors.invalidValue("The value '{0}' can't be cast to INTEGER.", strValue);
                        }

                        if (!(dValue < -2.147483648E9D) && !(dValue > 2.147483647E9D)) {
                            return dValue.intValue();
                        } else {
                            throw ConversionErrors.invalidValue("The value '{0}' can't be cast to INTEGER.", strValue);
                        }
                    }
                } else if (targetType == Types.SMALLINT) {
                    if (source instanceof Boolean) {
                        return ((Boolean) source) ? (short) 1 : 0;
                    } else {
                        String strValue = convertor.asString(source);

                        Float fValue;
                        try {
                            // Parse failures here are wrapped as SQL errors rather than reported
                            // as an invalid-value conversion error. The range check uses the short
                            // bounds before truncating.
                            fValue = Float.parseFloat(strValue);
                        } catch (Exception e) {
                            throw ExceptionUtil.wrap(e, ErrorCategory.SQL);
                        }

                        if (!(fValue < -32768.0F) && !(fValue > 32767.0F)) {
                            return fValue.shortValue();
                        } else {
                            throw ConversionErrors.invalidValue("The value '{0}' can't be cast to SHORT", strValue);
                        }
                    }
                } else if (targetType == Types.DOUBLE) {
                    String strValue = convertor.asString(source);
                    // Only the exact lowercase texts "inf" and "-inf" are handled here. Every
                    // other string, including other spellings, goes to the converter.
                    if ("inf".equals(strValue)) {
                        return Double.POSITIVE_INFINITY;
                    } else {
                        return "-inf".equals(strValue) ? Double.NEGATIVE_INFINITY
                                : convertor.convert(strValue, targetType, scale);
                    }
                } else if (targetType == Types.FLOAT) {
                    String strValue = convertor.asString(source);
                    if ("inf".equals(strValue)) {
                        return Float.POSITIVE_INFINITY;
                    } else {
                        return "-inf".equals(strValue) ? Float.NEGATIVE_INFINITY
                                : convertor.convert(strValue, targetType, scale);
                    }
                } else if (targetType == Types.VARCHAR) {
                    String strValue = null;
                    if (source instanceof DateTimeValue) {
                        DateTimeValue ts = (DateTimeValue) source;
                        // Kind-1 values format as a date and kind-2 values as a time, with
                        // milliseconds only when they are non-zero. Every other kind uses the
                        // converter's string form.
                        if (1 == ts.getKind()) {
                            strValue = ts.format("yyyy-MM-dd");
                        } else if (2 == ts.getKind()) {
                            if (ts.getMillisecond() != 0) {
                                strValue = ts.format("HH:mm:ss.fff");
                            } else {
                                strValue = ts.format("HH:mm:ss");
                            }
                        } else {
                            strValue = convertor.asString(ts);
                        }
                    } else if (source instanceof byte[]) {
                        // Byte arrays are decoded as windows-1252, so each byte becomes exactly
                        // one character before the length limit applies.
                        strValue = new String((byte[]) source, Charset.forName("windows-1252"));
                    } else {
                        strValue = convertor.asString(source);
                    }

                    if (strValue == null) {
                        return null;
                    } else {
                        int strlen = getLength(args);
                        // A length of -1 means no limit. Otherwise the string is cut to its first
                        // strlen characters.
                        if (strlen != -1 && strValue.length() > strlen) {
                            strValue = strValue.substring(0, strlen);
                        }

                        return strValue;
                    }
                } else if (targetType == 66647) {
                    // The value is trimmed first so padded input can still be 32 characters long.
                    // Values of any other length come back trimmed but otherwise unchanged.
                    // Example grouping: 8-4-4-4-12 characters.
                    String strValue = convertor.asString(source).trim();
                    // insert the dashes into a 32-digit GUID
                    if (strValue.length() == 32) {
                        String g1 = strValue.substring(0, 8);
                        String g2 = strValue.substring(8, 12);
                        String g3 = strValue.substring(12, 16);
                        String g4 = strValue.substring(16, 20);
                        String g5 = strValue.substring(20);
                        strValue = g1 + "-" + g2 + "-" + g3 + "-" + g4 + "-" + g5;
                    }

                    return strValue;
                } else if (targetType != Types.BINARY && targetType != Types.VARBINARY) {
                    if (targetType == Types.LONGVARBINARY) {
                        throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", targetType);
                    } else if (targetType == Types.BOOLEAN) {
                        String strValue = convertor.asString(source);

                        // If the direct boolean conversion fails, the text is retried as a decimal
                        // and any non-zero number is true: "2.5" gives true, "0.00" gives false.
                        // If both fail, the first error is rethrown.
                        try {
                            return convertor.convert(strValue, targetType, scale);
                        } catch (Exception e1) {
                            BigDecimal bdValue = null;

                            try {
                                bdValue = (BigDecimal) convertor.convert(strValue, Types.DECIMAL, scale);
                            } catch (Exception e2) {
                                throw e1;
                            }

                            return BigDecimal.ZERO.compareTo(bdValue) != 0;
                        }
                    } else {
                        return convertor.convert(convertor.asString(source), targetType, scale);
                    }
                } else {
                    // BINARY and VARBINARY share this path. Arrays longer than a given length are
                    // copied into a shorter array, while shorter or equal arrays and a length of
                    // -1 return the same array.
                    byte[] bytesValue = context.getValueConverter().toBytes(source, null, null);
                    if (bytesValue == null) {
                        return bytesValue;
                    } else {
                        int blen = getLength(args);
                        if (blen == -1) {
                            return bytesValue;
                        } else if (bytesValue.length > blen) {
                            byte[] newbytes = new byte[blen];
                            System.arraycopy(bytesValue, 0, newbytes, 0, blen);
                            return newbytes;
                        } else {
                            return bytesValue;
                        }
                    }
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean isStrict() {
        return this.strict;
    }

    /**
     * Only the type name and the numeric arguments are read from the parse tree. Index 0 stays
     * null because resolveTargetType, getLength and getScale never read it. The result is {type
     * code, length, scale}.
     */
    public static int[] readCastArgs(ParseNode tree) throws Exception {
        ItemList params = tree.getChildren();
        Object[] params2 = new Object[params.size()];
        if (params.size() >= 2) {
            params2[1] = ((ParseItem) params.get(1)).getValue().getString(null);
        }

        if (params.size() >= 3) {
            params2[2] = ((ParseItem) params.get(2)).getValue().getInt(-1);
        }

        if (params.size() >= 4) {
            params2[3] = ((ParseItem) params.get(3)).getValue().getInt(-1);
        }

        int targetType = resolveTargetType(params2);
        return new int[]{targetType, getLength(params2), getScale(params2)};
    }

    public static int resolveTargetType(Object[] args) throws Exception {
        // Matching runs in order, so the "datetime" prefix is tested before the "date" prefix:
        // "datetime2" maps to datetime and "date" maps to date. "real" maps to float, while
        // "float" maps to double.
        String strType = StringUtil.normalize((String) args[1]).toLowerCase();
        String typeName;
        if (strType.equals("varchar") || strType.equals("string") || strType.equals("nvarchar") || strType.equals("nchar")
                || strType.equals("char") || strType.equals("text") || strType.equals("ntext")) {
            typeName = "string";
        } else if (strType.equals("tinyint")) {
            typeName = "tinyint";
        } else if (strType.equals("short") || strType.equals("smallint") || strType.equals("int16")) {
            typeName = "short";
        } else if (strType.equals("int") || strType.equals("integer") || strType.equals("int32")) {
            typeName = "int";
        } else if (strType.equals("long") || strType.equals("bigint") || strType.equals("int64")) {
            typeName = "long";
        } else if (strType.equals("real")) {
            typeName = "float";
        } else if (strType.equals("double") || strType.equals("float")) {
            typeName = "double";
        } else if (strType.equals("decimal") || strType.equals("numeric") || strType.equals("number")) {
            typeName = "decimal";
        } else if (strType.equals("bool") || strType.equals("boolean") || strType.equals("bit")) {
            typeName = "boolean";
        } else if (strType.startsWith("datetime") || strType.equals("timestamp")) {
            typeName = "datetime";
        } else if (strType.startsWith("date")) {
            typeName = "date";
        } else if (strType.equals("time")) {
            typeName = "time";
        } else if (strType.equals("guid") || strType.equals("uuid")) {
            typeName = "uuid";
        } else if (strType.equals("binary")) {
            typeName = "binary";
        } else if (strType.equals("varbinary")) {
            typeName = "varbinary";
        } else if (strType.equals("longvarbinary")) {
            throw ErrorFactory.create(ErrorCategory.SQL, "{0} is not supported as a target type for CAST.", strType);
        } else {
            throw ErrorFactory.create(ErrorCategory.SQL, "Unknown datatype: {0}.", strType);
        }
        return SqlTypes.typeCodeOf(typeName);
    }

    public static int getLength(Object[] args) throws Exception {
        try {
            return args.length < 3 ? -1 : NumberUtil.toInt(args[2], -1);
        } catch (Exception e) {
            throw ExceptionUtil.wrap(e, ErrorCategory.SQL);
        }
    }

    /**
     * The target type is resolved again because the position depends on it. TIME and TIMESTAMP
     * take their scale from args[2], the same slot getLength reads, and other types read args[3].
     */
    public static int getScale(Object[] args) throws Exception {
        try {
            int targetType = resolveTargetType(args);
            if (targetType == Types.TIMESTAMP || targetType == Types.TIME) {
                return args.length < 3 ? -1 : NumberUtil.toInt(args[2], -1);
            }

            return args.length < 4 ? -1 : NumberUtil.toInt(args[3], -1);
        } catch (Exception e) {
            throw ExceptionUtil.wrap(e, ErrorCategory.SQL);
        }
    }

    // Builds a time value whose fractional seconds are truncated to the given scale.
    private Object castValue(Object source, int scale, boolean useRSBTime) throws Exception {
        // Date-time sources are rebuilt either as TimeValue (when UseRSBTime is set) or as a
        // time-only DateTimeValue. Other sources must already be TimeValue, since the cast below
        // is unchecked.
        if (source instanceof DateTimeValue) {
            DateTimeValue ts = (DateTimeValue) source;
            if (useRSBTime) {
                if (scale == -1) {
                    return TimeValue.of(ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getNanos());
                }

                if (scale > -1) {
                    long tick = ts.getTicks();
                    // The remainder is below 10,000,000, so multiplying by 100 stays under the int
                    // limit. A scale above 9 leaves this fraction untruncated.
                    int v = (int) (tick % 10000000L) * 100;
                    if (scale <= 9) {
                        int factor = (int) Math.pow(10.0D, 9 - scale);
                        v = v / factor * factor;
                    }

                    return TimeValue.of(ts.getHour(), ts.getMinute(), ts.getSecond(), v);
                }

                throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.",
                        scale);
            }

            if (scale == -1) {
                // With no scale, the full nanosecond value is copied only when it is non-zero.
                // Otherwise the milliseconds passed to createTime are kept as they are.
                DateTimeValue newTs = DateTimeFactory.createTime(ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getMillisecond());
                int vNanosec = ts.getNanos();
                if (vNanosec != 0) {
                    newTs.setNanos(vNanosec);
                }

                return newTs;
            }

            if (scale > -1) {
                int nanosec = ts.getNanos();
                if (scale < 9) {
                    // Example: scale 5 gives factor 10^4, so 123456789 ns becomes 123450000 ns.
                    // Then 123 ms goes to createTime, and because 450000 ns remain, setNanos
                    // stores the full value.
                    int factor = (int) Math.pow(10.0D, 9 - scale);
                    nanosec = nanosec / factor * factor;
                }

                DateTimeValue newTs = DateTimeFactory.createTime(ts.getHour(), ts.getMinute(), ts.getSecond(), nanosec / 1000000);
                if (nanosec % 1000000 > 0) {
                    newTs.setNanos(nanosec);
                }

                return newTs;
            }

            throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", scale);
        }

        if (scale == -1) {
            return source;
        } else if (scale > -1) {
            TimeValue d = (TimeValue) source;

            int v = d.getNanos();
            if (scale <= 9) {
                int factor = (int) Math.pow(10.0D, 9 - scale);
                // Example: scale 3 gives factor 10^6, so 123456789 ns becomes 123000000 ns.
                v = v / factor * factor;
            }

            return TimeValue.of(d.getHour(), d.getMinute(), d.getSecond(), v);
        } else {
            throw ErrorFactory.create(ErrorCategory.SQL, "The scale value '{0}' is invalid in CAST function.", scale);
        }
    }

    private TimeValue.ParseOptions getDateBuilder() {
        if (this.dateBuilder == null) {
            this.dateBuilder = TimeValue.createParseOptions();
            this.dateBuilder.strict = false;
        }

        return this.dateBuilder;
    }
}
