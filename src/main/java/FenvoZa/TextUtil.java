package FenvoZa;

/** The text helpers under the name some files call; the members live in PlatformUtils. */
public class TextUtil extends PlatformUtils {
    /** Copies a record's attributes into a row; existing values stay unless overwrite. */
    public static void copyTo(JsonRecord from, java.util.Map<String, String> to, boolean overwrite) {
        for (Object e : from.getAttributes().entrySet()) {
            java.util.Map.Entry<?, ?> a = (java.util.Map.Entry<?, ?>) e;
            if (overwrite || !to.containsKey(String.valueOf(a.getKey()))) {
                to.put(String.valueOf(a.getKey()), a.getValue() == null ? null : String.valueOf(a.getValue()));
            }
        }
    }

    /** A name safe as a record key: the path characters '/', '[' and ']' become '_'. */
    public static String escape(String name) {
        return name == null ? null : name.replaceAll("[/\\[\\]]", "_");
    }
}
