package FenvoZa;

public class TypeUtils {
    /** {precision, scale, display size} of a type; a precision, scale or size given (not null) replaces the type's own. */
    public static int[] getTypeMetrics(Object session, int type, Object precision, Object scale, Object size, boolean strict) {
        int[] m = switch (type) {
            case -6 -> new int[] {3, 0, 4};
            case 5 -> new int[] {5, 0, 6};
            case 4 -> new int[] {10, 0, 11};
            case -5 -> new int[] {19, 0, 20};
            case 6, 7 -> new int[] {7, 0, 15};
            case 8 -> new int[] {15, 0, 24};
            case 2, 3 -> new int[] {38, 16, 40};
            case 16, -7 -> new int[] {1, 0, 5};
            case 91 -> new int[] {10, 0, 10};
            case 92 -> new int[] {8, 0, 8};
            case 93 -> new int[] {23, 3, 23};
            default -> new int[] {2000, 0, 2000};
        };
        Object[] given = {precision, scale, size};
        for (int i = 0; i < 3; i++) {
            m[i] = given[i] == null ? m[i] : Settings.toInt(given[i], m[i]);
        }
        return m;
    }
}
