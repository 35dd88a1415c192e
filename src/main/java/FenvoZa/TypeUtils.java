/*
 * Supplies default precision, scale and display size for each java.sql.Types code and lets
 * explicitly given values replace them.
 */
package FenvoZa;

public class TypeUtils {
    /**
     * {precision, scale, display size} of a type; a precision, scale or size given (not null) replaces the type's own.
     */
    public static int[] getTypeMetrics(Object session, int type, Object precision, Object scale, Object size,
                                       boolean strict) {
        int[] m;
        switch (type) {
            case -6: m = new int[] {3, 0, 4}; break;
            case 5: m = new int[] {5, 0, 6}; break;
            case 4: m = new int[] {10, 0, 11}; break;
            case -5: m = new int[] {19, 0, 20}; break;
            case 6: case 7: m = new int[] {7, 0, 15}; break;
            case 8: m = new int[] {15, 0, 24}; break;
            case 2: case 3: m = new int[] {38, 16, 40}; break;
            case 16: case -7: m = new int[] {1, 0, 5}; break;
            case 91: m = new int[] {10, 0, 10}; break;
            case 92: m = new int[] {8, 0, 8}; break;
            case 93: m = new int[] {23, 3, 23}; break;
            // Any code not listed above, text types included, gets 2000 for precision and size.
            default: m = new int[] {2000, 0, 2000};
        }
        Object[] given = {precision, scale, size};
        for (int i = 0; i < 3; i++) {
            // Only a non-null given value replaces the default, converted by Settings.toInt; a
            // null scale on DECIMAL leaves 16.
            m[i] = given[i] == null ? m[i] : Settings.toInt(given[i], m[i]);
        }
        return m;
    }
}
