package FenvoZa;

/** The size given with a type name, as in "string(255)"; -1 when there is none. */
public class TypeSizes {
    public static int parse(String type) {
        int a = type == null ? -1 : type.indexOf('('), b = a < 0 ? -1 : type.indexOf(')', a);
        return b < 0 ? -1 : PlatformUtils.toInt(type.substring(a + 1, b), -1);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A column of a procedure's output (kind RESULT_COLUMN) or a parameter, with its place and description. */
    public static ColumnInfo createColumn(String schema, String table, String procedure, String name, String kind,
                                          boolean nullable, boolean key, String type, String size, String scale,
                                          String description, int ordinal, java.util.ArrayList<?> options) {
        java.util.Hashtable<String, String> a = new java.util.Hashtable<String, String>();
        String[] values = {schema, table, procedure, kind, String.valueOf(nullable), scale, description,
                String.valueOf(ordinal)};
        String[] names = {"catalogname", "schemaname", "procedurename", "columntype", "isnullable", "scale",
                "description", "ordinal"};
        for (int i = 0; i < names.length; i++) if (values[i] != null) a.put(names[i], values[i]);
        return new ColumnInfo(name, type, PlatformUtils.toInt(size, 0), key, true,
                "RESULT_COLUMN".equals(kind) ? 2 : 1, a);
    }
}
