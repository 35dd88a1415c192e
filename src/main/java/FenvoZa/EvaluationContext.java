package FenvoZa;

import java.text.Collator;
import java.util.Properties;

/** What the SQL functions need of the query that evaluates them. */
public interface EvaluationContext {
    /** An object kept by the query under a name (a script session, for one), or null. */
    Object getValue(String name);

    void setValue(String name, Object value);

    /** The connection settings (UseRSBTime, AppendZeroSuffixToDecimal, script variables...). */
    default Properties getSettings() {
        return new Properties();
    }

    /** The value of a script variable: by default the setting of that name. */
    default Object getVariable(String name) {
        return getSettings().get(name);
    }

    /** The collation of string comparisons; null compares the characters exactly. */
    default Collator getCollation() {
        return null;
    }

    /** The session the type metrics are taken from. */
    default Object getSession() {
        return null;
    }

    default TypeConverter getTypeConverter() {
        return TypeConverter.DEFAULT;
    }

    default TypeConverter getValueConverter() {
        return getTypeConverter();
    }

    default TypeConverter getDecimalConverter() {
        return getTypeConverter();
    }

    default TypeConverter getConverter() {
        return getTypeConverter();
    }
}
