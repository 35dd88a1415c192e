package FenvoZa;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The base of the SQL functions: the SQL name, the result type (a java.sql.Types code; -99: the type of the first
 * argument) and the number of arguments taken (a maximum of -1 or 255: any number). The engine finds a function by its
 * name (SqlFunctions) and calls evaluate with the row's values.
 */
public abstract class SqlFunction {
    protected final String name;
    protected final int type;
    protected final int minArgs;
    protected final int maxArgs;
    /**
     * One converter instance, shared by every function.
     */
    protected final TypeConverter converter = TypeConverter.DEFAULT;

    public SqlFunction(String name, int type, int minArgs, int maxArgs) {
        this.name = name;
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    /**
     * evaluate, with a failure other than an SQL error (a value of the wrong type) raised as the function's SQL error.
     */
    public Object call(EvaluationContext context, Object[] args) throws SQLException {
        try {
            return evaluate(context, args);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("The function " + name + " failed: " + StringUtil.getMessage(e), "22000", e);
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /** Whether the function rejects values it cannot convert exactly (CAST in strict mode). */
    public boolean isStrict() {
        return false;
    }

    /** Throws the function's argument-count error when the number of arguments is out of range. */
    protected void checkArguments(Object[] args) throws SQLException {
        // A null argument array counts as zero arguments.
        int n = args == null ? 0 : args.length;
        // A maxArgs below zero, or exactly 255, means there is no upper limit.
        boolean any = maxArgs < 0 || maxArgs == 255;
        if (n < minArgs || !any && n > maxArgs) {
            // With minArgs 1, maxArgs 3 and 4 arguments, the message says "takes 1 to 3
            // argument(s), not 4."; with no upper limit it says "at least 1".
            String want = minArgs == maxArgs ? "" + minArgs : any ? "at least " + minArgs : minArgs + " to " + maxArgs;
            throw new SQLException("The function " + name + " takes " + want + " argument(s), not " + n + ".", "42000");
        }
    }

    /**
     * checkArgs, validateArgs and validateArguments all run the same check as checkArguments.
     */
    protected void checkArgs(Object[] args) throws SQLException {
        checkArguments(args);
    }

    protected void validateArgs(Object[] args) throws SQLException {
        checkArguments(args);
    }

    protected void validateArguments(Object[] args) throws SQLException {
        checkArguments(args);
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    /** Checks the argument count, then false when an argument (or with all false, the first) is null. */
    protected boolean checkArgumentsNotNull(Object[] args, boolean all) throws Exception {
        checkArguments(args);
        // With all false, only args[0] is read, so this relies on minArgs being at least 1.
        for (int i = 0; i < (all ? args.length : 1); i++) {
            if (isNull(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** The value as a date (a copy), or dflt when it is null. */
    protected DateTimeValue toDateTime(EvaluationContext context, Object value, DateTimeValue dflt) throws Exception {
        DateTimeValue t = converter.toDateTime(value, null);
        // Returns a new DateTimeValue built from t's fields, so the caller can change it without
        // touching t.
        return t == null ? dflt : new DateTimeValue(t.t, t.kind);
    }

    /** The number in the function's result type. */
    protected Object toResult(double value) throws SQLException {
        return converter.convert(value, type);
    }

    protected boolean getBooleanProperty(Properties settings, PropertyKey key, boolean dflt) {
        // Looks the key up by its enum constant name; with no settings, null is passed on along
        // with dflt.
        return StringUtil.toBoolean(settings == null ? null : settings.getProperty(key.name()), dflt);
    }
}
