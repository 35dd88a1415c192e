/*
 * Describes a read-only, non-key result column of a write, with direction 2, plus "other:" hints
 * read through getProperty. The name constructor sets ordinal 0 and derives the internalname hint.
 * The copying constructor sets the given ordinal and takes hints only from another ResultColumn.
 */
package FenvoZa;

import java.util.Hashtable;
import java.util.Map;

/** A text column of a write's results, at a position; made by name, its API name is the name in lower camel case. */
public class ResultColumn implements FieldDef {
    private final int ordinal;
    private final String name;
    private final int dataType;
    private final Map<String, String> hints = new Hashtable<String, String>();

    public ResultColumn(String name, int dataType, int size) {
        this.ordinal = 0;
        this.name = name;
        this.dataType = dataType;
        // Lowers only the first character, so "CreatedAt" gives "createdAt"; an empty name throws.
        hints.put("other:internalname", name.substring(0, 1).toLowerCase() + name.substring(1));
    }

    public ResultColumn(int ordinal, FieldDef base) {
        this.ordinal = ordinal;
        this.name = base.getName();
        this.dataType = base.getDataType();
        if (base instanceof ResultColumn) {
            hints.putAll(((ResultColumn) base).hints);
        }
    }

    /** The column with these "other:" attributes added. */
    public static ResultColumn withHints(ResultColumn column, Hashtable<String, String> hints) {
        // Hint keys must be lower case after "other:" to be found, since getProperty folds the
        // lookup key to lower case.
        column.hints.putAll(hints);
        return column;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public boolean isKey() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public int getDirection() {
        return 2;
    }

    @Override
    public String getProperty(String key) {
        return hints.get(key.toLowerCase().startsWith("other:") ? "other:" + key.substring(6).toLowerCase() : key);
    }
}
