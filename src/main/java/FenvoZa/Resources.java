package FenvoZa;

/** The driver's version and edition, stamped on metadata cache rows. */
public class Resources {
    public static String getString(String key) {
        return "Version".equals(key) ? "1.0" : "Edition".equals(key) ? "JDBC" : key;
    }
}
