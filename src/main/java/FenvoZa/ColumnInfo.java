/*
 * Describes one column by name, type name, length, key and read-only flags, direction and a map of
 * attributes. It can be built directly, from a FieldInfo, or from the full column description of a
 * query. The java.sql.Types code is not stored: it is worked out from the type name on each call.
 * Properties are read from the attribute map.
 */
package FenvoZa;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** A column made from a FieldInfo (or given directly): name, type, length, flags and attributes. */
public class ColumnInfo implements ColumnMetadata {
    private final String name, typeName;
    private final int length, direction;
    private final boolean key, readOnly;
    private final Map<?, ?> attributes;

    public ColumnInfo(String name, String typeName, int length, boolean key, boolean readOnly, int direction,
            Map<?, ?> attributes) {
        this.name = name;
        this.typeName = typeName;
        this.length = length;
        this.key = key;
        this.readOnly = readOnly;
        this.direction = direction;
        // A null map is replaced by an empty Hashtable, so getProperty never has to check for
        // null.
        this.attributes = attributes == null ? new Hashtable<Object, Object>() : attributes;
    }

    /**
     * A column of a query: flags in ColumnDef's order; ordinal, catalog, schema, label and description are attributes.
     */
    public ColumnInfo(int ordinal, String catalog, String schema, String name, String baseName, String typeName,
                      String label, int size, int precision, int nullable, int scale, int radix, boolean generated,
                      boolean owned, boolean hidden, boolean isNullable, boolean readOnly, boolean key,
                      boolean autoIncrement, String description, String reference, List<?> extra) {
        // Only the name, type name, size, key and read-only flags are kept, with direction 2 and
        // five attributes. The other arguments are not stored.
        this(name, typeName, size, key, readOnly, 2, attributes("ordinal", "" + ordinal, "catalogname", catalog,
                "schemaname", schema, "label", label, "description", description));
    }

    private static Map<String, String> attributes(String... pairs) {
        Map<String, String> a = new Hashtable<String, String>();
        // The array must hold name-value pairs. An odd length would make pairs[i + 1] throw.
        for (int i = 0; i < pairs.length; i += 2) {
            // A pair with an empty value is skipped, so getProperty returns null for it. The
            // ordinal, made from an int, is never empty.
            if (!PlatformUtils.isEmpty(pairs[i + 1])) {
                a.put(pairs[i], pairs[i + 1]);
            }
        }
        return a;
    }

    public static ColumnInfo of(FieldInfo f) {
        // The key flag comes from the "iskey" attribute text and defaults to false.
        return new ColumnInfo(f.getName(), f.getType(), f.getLength(),
                PlatformUtils.toBoolean((String) f.getAttributes().get("iskey"), false),
                f.isReadOnly(), 2, f.getAttributes());
    }

    /**
     * The java.sql.Types code of a Marketo column type name (string, integer, long, double, decimal, boolean, date,
     * datetime).
     */
    public static int sqlType(String typeName) {
        // String.valueOf turns a null name into the text "null" instead of throwing. Each case
        // gives a java.sql.Types code: for example "long" gives -5 (BIGINT), and any name not
        // listed gives 12 (VARCHAR).
        switch (PlatformUtils.normalize(String.valueOf(typeName))) {
            case "integer": case "int": return 4;
            case "long": return -5;
            case "double": return 8;
            case "decimal": return 3;
            case "boolean": return 16;
            case "date": return 91;
            case "datetime": return 93;
            default: return 12;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getDataType() {
        // Derived from the type name on every call.
        return sqlType(typeName);
    }

    public int getLength() {
        return length;
    }

    @Override
    public boolean isKey() {
        return key;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public int getDirection() {
        return direction;
    }

    @Override
    public String getProperty(String key) {
        // The key passes through PlatformUtils.lower before the lookup, so attributes must be
        // stored under keys in that form. The keys this class adds itself are all lower-case.
        Object v = attributes.get(PlatformUtils.lower(key));
        return v == null ? null : v.toString();
    }
}
