package FenvoZa;

/** The size given with a type name, as in "string(255)"; -1 when there is none. */
public class TypeSizes {
    public static int parse(String type) {
        int a = type == null ? -1 : type.indexOf('('), b = a < 0 ? -1 : type.indexOf(')', a);
        return b < 0 ? -1 : PlatformUtils.toInt(type.substring(a + 1, b), -1);
    }
}
